// Stand-in for the IDE's action button: a toolbar button painting its action's presentation (icon, hover, pressed and
// selected state), with the action's rich tooltip, that performs the action when clicked.
package com.intellij.openapi.actionSystem.impl

import com.intellij.ide.DataManager
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider
import com.intellij.util.ui.JBUI
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import javax.swing.SwingUtilities

open class ActionButton(
  private val myAction: AnAction,
  presentation: Presentation,
  private val myPlace: String,
  private val minimumButtonSize: Dimension
) : JComponent() {
  val presentation: Presentation = presentation
  private var rollover = false
  private var pressed = false

  private val presentationListener = PropertyChangeListener { event ->
    val apply = Runnable {
      when (event.propertyName) {
        "visible" -> isVisible = presentation.isVisible
        "text", "description" -> installTooltip()
        "icon" -> revalidate()
      }
      repaint()
    }
    if (SwingUtilities.isEventDispatchThread()) apply.run() else SwingUtilities.invokeLater(apply)
  }

  init {
    isFocusable = false
    isVisible = presentation.isVisible
    addMouseListener(object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent) { rollover = true; repaint() }
      override fun mouseExited(e: MouseEvent) { rollover = false; pressed = false; repaint() }
      override fun mousePressed(e: MouseEvent) { pressed = presentation.isEnabled; repaint() }
      override fun mouseReleased(e: MouseEvent) {
        val click = pressed && contains(e.point)
        pressed = false
        repaint()
        if (click) performAction()
      }
    })
  }

  private fun performAction() {
    val dataContext = DataManager.getInstance().getDataContext(this)
    actionPerformed(AnActionEvent(CommonDataKeys.PROJECT.getData(dataContext), presentation, myPlace, dataContext))
  }

  /** Runs the action for a click on the button. */
  protected open fun actionPerformed(event: AnActionEvent) = myAction.actionPerformed(event)

  /**
   * The tooltip is always built from the presentation here. The IDE's button instead shows a
   * HelpTooltip stored under CUSTOM_HELP_TOOLTIP, when there is one.
   */
  private fun installTooltip() {
    val tooltip = HelpTooltip().setTitle(presentation.text)
    if (myAction is TooltipDescriptionProvider) tooltip.setDescription(presentation.description)
    (myAction as? TooltipLinkProvider)?.getTooltipLink(this)?.let { tooltip.setLink(it.tooltip, it.action) }
    tooltip.installOn(this)
  }

  override fun addNotify() {
    super.addNotify()
    presentation.addPropertyChangeListener(presentationListener)
    installTooltip()
  }

  override fun removeNotify() {
    presentation.removePropertyChangeListener(presentationListener)
    HelpTooltip.hide(this)
    super.removeNotify()
  }

  override fun getPreferredSize(): Dimension {
    val icon = presentation.icon
    val insets = insets
    val width = (icon?.iconWidth ?: 16) + JBUI.scale(8) + insets.left + insets.right
    val height = (icon?.iconHeight ?: 16) + JBUI.scale(8) + insets.top + insets.bottom
    return Dimension(maxOf(width, minimumButtonSize.width), maxOf(height, minimumButtonSize.height))
  }

  override fun getMinimumSize(): Dimension = preferredSize

  companion object {
    private val PRESSED_BACKGROUND = Color(0xCFD1D8)

    /** Presentation client property: a HelpTooltip the button shows instead of its plain tooltip. */
    const val CUSTOM_HELP_TOOLTIP = "customHelpTooltip"
  }

  override fun paintComponent(g: Graphics) {
    val g2 = g.create() as Graphics2D
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      val insets = insets
      val width = width - insets.left - insets.right
      val height = height - insets.top - insets.bottom
      val selected = Toggleable.isSelected(presentation)
      if (presentation.isEnabled && (pressed || rollover || selected)) {
        g2.color = if (pressed || selected) PRESSED_BACKGROUND else JBUI.CurrentTheme.ActionButton.hoverBackground()
        g2.fillRoundRect(insets.left, insets.top, width, height, JBUI.scale(6), JBUI.scale(6))
      }
      val icon = (if (rollover) presentation.hoveredIcon else null) ?: presentation.icon ?: return
      icon.paintIcon(this, g2, insets.left + (width - icon.iconWidth) / 2, insets.top + (height - icon.iconHeight) / 2)
    } finally {
      g2.dispose()
    }
  }
}
