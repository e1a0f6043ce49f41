package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A tree (or a list) of lines under an invisible root line. */
class BeTreeGrid(val fakeRoot: BeTreeGridLine, val configuration: BeTreeConfiguration) : BeControlWithValidation() {
  val progress: IProperty<Boolean> = Property(false)
  /**
   * Null means no text is shown for an empty tree.
   */
  val emptyText: IProperty<BeEmptyText?> = Property(null)
}
