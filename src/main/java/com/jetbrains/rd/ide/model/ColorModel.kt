package com.jetbrains.rd.ide.model

/**
 * Each channel runs 0 to 255; a defaults to 255, fully opaque.
 */
class ColorModel(val r: Int, val g: Int, val b: Int, val a: Int = 255)
