package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.ide.model.RdHighlighterModel
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteProjectSession
import java.util.IdentityHashMap

/** A guest's shared markup model of one host document: the handlers fill [protocolMarkupModel] from the host's markup. */
open class BackendMarkupModelContributor(val session: RemoteProjectSession, val document: Document,
                                        val protocolMarkupModel: RdMarkupModel = RdMarkupModel()) {
  val project: Project get() = session.project
  /**
   * By identity: two equal highlighters are separate entries.
   */
  private val ids = IdentityHashMap<RangeHighlighter, Long>()
  /**
   * Ids start at 0 and are never reused; they are guarded by the lock on ids.
   */
  private var nextId = 0L

  fun addOrUpdateRangeMarkers(highlighters: List<RangeHighlighter>) {
    for (highlighter in highlighters) {
      // A known highlighter keeps its id, so a repeated add updates its model entry.
      val id = synchronized(ids) { ids.getOrPut(highlighter) { nextId++ } }
      // Offsets are read now; later moves reach the model only through another add.
      protocolMarkupModel.highlighters[id] = RdHighlighterModel(id, highlighter.startOffset, highlighter.endOffset,
                                                                highlighter.layer, highlighter.textAttributesKey)
    }
  }

  /** The host's highlighter the model knows by [id]. */
  fun getRangeMarker(id: Long): RangeHighlighter? = synchronized(ids) { ids.entries.firstOrNull { it.value == id }?.key }

  fun removeRangeMarker(highlighter: RangeHighlighter) {
    // An unknown highlighter changes nothing.
    val id = synchronized(ids) { ids.remove(highlighter) } ?: return
    protocolMarkupModel.highlighters.remove(id)
  }

  /** Mirrors the host's markup into the model through each registered handler while [lifetime] lives. */
  fun bind(lifetime: Lifetime, extensions: List<MarkupModelExtension> = emptyList()) {
    // Every handler gets the same lifetime and extensions; each picks what it needs.
    BackendProtocolMarkupModelExtensionHandler.EP_NAME.extensionList.forEach { it.consume(lifetime, extensions, this) }
  }
}

/** A guest's shared markup model of one host editor (the editor's own highlighters). */
class BackendEditorMarkupModelContributor(session: RemoteProjectSession, val editor: Editor, protocolMarkupModel: RdMarkupModel = RdMarkupModel())
  : BackendMarkupModelContributor(session, editor.document, protocolMarkupModel)
