package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

class BeButton : BeAbstractButton() {
  val text: IProperty<String> = Property("")
  val action = BeSimpleAction()
  val icon: IOptProperty<IconModel> = OptProperty()
  /**
   * A plain var, not a property: a change after the button is sent raises no notification.
   */
  var style: BeButtonStyle = BeButtonStyle.DEFAULT
  val content = BeButtonContent()
}
