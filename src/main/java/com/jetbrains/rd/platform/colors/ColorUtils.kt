package com.jetbrains.rd.platform.colors

import com.jetbrains.rd.ide.model.ColorModel
import java.awt.Color

/**
 * Each component must be in 0..255, or AWT throws IllegalArgumentException.
 */
fun ColorModel.toColor(): Color = Color(r, g, b, a)
