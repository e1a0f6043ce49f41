package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.ColorModel

/**
 * The colour painted behind a styled control, alpha included.
 */
class BeBackgroundColorModifier(val color: ColorModel)
