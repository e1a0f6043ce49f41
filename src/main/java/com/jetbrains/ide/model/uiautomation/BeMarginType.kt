package com.jetbrains.ide.model.uiautomation

/** A spacing by kind; the client picks its size. */
enum class BeMarginType { None, Small, Large }
