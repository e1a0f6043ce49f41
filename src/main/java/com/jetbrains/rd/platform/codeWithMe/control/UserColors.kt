@file:JvmName("UserColorsKt")

package com.jetbrains.rd.platform.codeWithMe.control

import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.Color

/**
 * Eight colours. floorMod keeps the index in range even for a negative hash.
 */
private val palette = listOf(0xE55757, 0x3574F0, 0x5FB865, 0xE08855, 0x955AE0, 0x21A2B5, 0xD6AE58, 0xE056A8).map(::Color)

/** The user's colour: the same for a user wherever it is shown. */
fun getBackgroundColor(user: RdUserModel): Color = palette[Math.floorMod(user.id.hashCode(), palette.size)]

/** Black or white, whichever reads better on the user's colour. */
fun getForegroundColor(user: RdUserModel): Color {
  val background = getBackgroundColor(user)
  val luminance = 0.299 * background.red + 0.587 * background.green + 0.114 * background.blue
  // Uses Rec. 601 luma weights; above 160 of 255 counts as light. E.g. 0xD6AE58: 0.299*214 +
  // 0.587*174 + 0.114*88 ≈ 176, so the text is black.
  return if (luminance > 160) Color.BLACK else Color.WHITE
}
