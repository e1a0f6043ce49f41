package com.jetbrains.ide.model.uiautomation

/** A text; [selectable]: the guest can select and copy it. */
class BeRichText(val selectable: Boolean = true) : BeAbstractText()
