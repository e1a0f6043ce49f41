package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl

/** The MigLayout side a control so aligned is docked to ("center" for a centred or stretched one). */
fun toDock(alignment: BeAlignment): String = when (alignment) {
  BeAlignment.Right -> "east"
  BeAlignment.Top -> "north"
  BeAlignment.Bottom -> "south"
  // A stretched control is docked like a centred one.
  BeAlignment.Center, BeAlignment.Stretch -> "center"
  // Unaligned and justified controls go to the left like Left ones.
  BeAlignment.Left, BeAlignment.Default, BeAlignment.JustifiedDefault -> "west"
}

/** Whether the control's view paints a focus ring outside its visible edges (buttons do). */
fun contentHasFocusBorder(content: BeControl): Boolean = content is BeAbstractButton
