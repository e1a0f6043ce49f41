package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class BeButton : BeAbstractButton() {
  val text: IProperty<String> = Property("")
  val action = BeSimpleAction()
}
