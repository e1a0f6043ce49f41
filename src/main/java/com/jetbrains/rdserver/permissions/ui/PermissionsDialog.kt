package com.jetbrains.rdserver.permissions.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsMode
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.permissions.impl.SharedPermissionManager
import java.awt.Component
import javax.swing.ButtonGroup
import javax.swing.DefaultListCellRenderer
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JRadioButton
import net.miginfocom.swing.MigLayout

/**
 * Chooses the default access for guests: a permissions mode, or with `Custom` each level. [forAllGuests] also gives
 * it to the guests whose access was set one by one.
 */
class PermissionsDialog(project: Project, private val forAllGuests: Boolean) : DialogWrapper(project) {
  private val manager = SharedPermissionManager.getInstance(project)
  private val modeButtons = PermissionsMode.values().associateWith { JRadioButton(it.title) }
  /**
   * The combos start from the default levels after the machine's caps, so pressing OK stores those
   * capped values as the defaults.
   */
  private val file = levels(FileAccessLevel.values(), manager.getFileAccess(null))
  private val terminal = levels(TerminalAccessLevel.values(), manager.getTerminalAccess(null))
  private val run = levels(RunAccessLevel.values(), manager.getRunAccess(null))
  private val toolWindow = levels(ToolWindowAccessLevel.values(), manager.getToolWindowAccess(null))

  init {
    title = CodeWithMePluginBundle.message("permissions.dialog.title")
    val group = ButtonGroup()
    // The first mode whose file, terminal and run levels all match is chosen. Tool-window access
    // plays no part. With no match the mode is Custom.
    val current = PermissionsMode.values().firstOrNull {
      it.fileAccess == file.selectedItem && it.terminalAccess == terminal.selectedItem && it.runAccess == run.selectedItem
    } ?: PermissionsMode.Custom
    modeButtons.forEach { (mode, button) ->
      group.add(button)
      button.addActionListener { select(mode) }
    }
    // Setting isSelected fires no action listener, so the mode is applied by hand on the next
    // line.
    modeButtons.getValue(current).isSelected = true
    select(current)
    // DialogWrapper.init() builds the panel through createCenterPanel, so it comes after the
    // buttons and combos are ready.
    init()
  }

  private fun <T : AccessLevelMarker> levels(values: Array<T>, selected: T) = JComboBox(values).apply {
    // The renderer shows each level by its bundle text instead of the enum name.
    selectedItem = selected
    renderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
        super.getListCellRendererComponent(list, (value as AccessLevelMarker?)?.present(), index, isSelected, cellHasFocus)
    }
  }

  /** A mode sets its levels; only `Custom` lets the host set them one by one (tool windows are always up to the host). */
  private fun select(mode: PermissionsMode) {
    // A mode's null level leaves that combo as it is.
    mode.fileAccess?.let { file.selectedItem = it }
    mode.terminalAccess?.let { terminal.selectedItem = it }
    mode.runAccess?.let { run.selectedItem = it }
    listOf(file, terminal, run).forEach { it.isEnabled = mode == PermissionsMode.Custom }
  }

  override fun createCenterPanel(): JComponent = JPanel(MigLayout("wrap 2", "[][grow, fill]")).apply {
    // Each mode's icon shares a row with its button.
    modeButtons.forEach { (mode, button) -> add(JLabel(mode.icon), "span 2, split 2"); add(button) }
    for ((key, box) in listOf("file" to file, "terminal" to terminal, "run" to run, "tool.window" to toolWindow)) {
      // The level rows are indented under the modes.
      add(JLabel(CodeWithMePluginBundle.message("permissions.dialog.$key")), "gapleft 20")
      add(box)
    }
  }

  override fun doOKAction() {
    // Does nothing while the OK action is disabled.
    if (!isOKActionEnabled()) return
    manager.setDefaultPermissions(file.selectedItem as FileAccessLevel, terminal.selectedItem as TerminalAccessLevel,
                                  run.selectedItem as RunAccessLevel, toolWindow.selectedItem as ToolWindowAccessLevel, forAllGuests)
    super.doOKAction()
  }
}
