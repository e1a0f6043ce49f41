// Stand-in for the IDE's EditorNotificationPanel: a coloured banner with a text, action links and a close button.
package com.intellij.ui

import java.awt.Color
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

open class EditorNotificationPanel(background: Color) : JPanel(FlowLayout(FlowLayout.LEFT, 8, 4)) {
  enum class Status(val background: Color) {
    Info(Color(0xEBF2FF)), Success(Color(0xE5F5E9)), Warning(Color(0xFFF6DE)), Error(Color(0xFFEBEC)), Promo(Color(0xF5F0FF))
  }

  constructor(status: Status) : this(status.background)

  private val label = JLabel()
  private val links = JPanel(FlowLayout(FlowLayout.LEFT, 8, 0)).apply { isOpaque = false }
  private var closeButton: JButton? = null

  init {
    this.background = background
    border = BorderFactory.createEmptyBorder(2, 6, 2, 6)
    add(label)
    add(links)
  }

  var text: String
    get() = label.text
    set(value) { label.text = value }

  override fun setToolTipText(text: String?) {
    super.setToolTipText(text)
    label.toolTipText = text
  }

  /** Adds a link that runs the action when clicked. */
  fun createActionLabel(text: String, action: Runnable): HyperlinkLabel =
    HyperlinkLabel(text).also { link ->
      link.addHyperlinkListener { action.run() }
      links.add(link)
    }

  /** Shows a close button that runs the action. */
  fun setCloseAction(action: Runnable) {
    closeButton?.let { remove(it) }
    closeButton = JButton("×").also { button ->
      button.isBorderPainted = false
      button.isContentAreaFilled = false
      button.toolTipText = "Close"
      button.addActionListener { action.run() }
      add(button)
    }
  }
}
