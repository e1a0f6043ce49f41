// Stand-in for the IDE's IconLabelButton: an icon that runs its action when clicked.
package com.intellij.ui.components

import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel

class IconLabelButton(icon: Icon, private val action: (JComponent) -> Unit) : JLabel(icon) {
  init {
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = action(this@IconLabelButton)
    })
  }
}
