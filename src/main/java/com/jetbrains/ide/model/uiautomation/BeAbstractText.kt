package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A text; with a shortcut index it is the mnemonic label of the control whose id is its target. */
abstract class BeAbstractText : BeControl() {
  val text: IProperty<RichTextModel> = Property(RichTextModel(emptyList()))
  /**
   * -1 means no mnemonic; with an empty target the text labels no control.
   */
  val shortcutIndex: IProperty<Int> = Property(-1)
  val target: IProperty<String> = Property("")
}
