package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxRectangle
import java.awt.Rectangle

/**
 * Copies the origin and size field for field.
 */
fun Rectangle.toLx(): LxRectangle = LxRectangle(x, y, width, height)
