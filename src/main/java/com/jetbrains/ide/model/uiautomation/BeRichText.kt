package com.jetbrains.ide.model.uiautomation

class BeRichText : BeAbstractText()
