package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property

// The parts of a LUX window the guest shows with its own controls instead of the streamed picture ("local
// components"): each is known by an id in its window and placed at bounds in the window's coordinates.
abstract class LxLocalComponent {
  /**
   * Null until the host sends the component's place in its window.
   */
  val bounds = Property<LxRectangle?>(null)
}

/** A host editor the guest shows as its own editor, the one bound under [editorId]. */
class LxEditorComponent(val editorId: Int) : LxLocalComponent()

/**
 * A data class, so two ids with the same number are equal and work as map keys.
 */
data class LxLocalComponentId(val id: Int)

data class LxRectangle(val x: Int, val y: Int, val width: Int, val height: Int)

/** A guest's editor of a host editor: the shared document it shows (null for a document of no file). */
class EditorModel(val documentId: RdDocumentId?)
