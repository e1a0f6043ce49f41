package com.jetbrains.thinclient.services

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel

/** How the guest meets the limits of its access: locked actions, and requests to the host for more access. */
object ThinClientPermissionInteractionManager {
  private val logger = Logger.getInstance(ThinClientPermissionInteractionManager::class.java)

  /** Asks the host for the access level; the place is where in the UI the guest asked. */
  fun askForPermissions(level: PermissionsRequestLevel, place: String) {
    // The place goes only into this log line; the host receives just the level.
    logger.info("Asking the host for $level from $place")
    // Fires on the application-wide service, so subscribers to permissionRequests get the request
    // whatever project it came from.
    ThinClientPermissionHost.getInstance().permissionRequests.fire(level)
  }

  /** Locks an action the guest lacks access for: disabled with a lock icon, its tooltip a link asking for full access. */
  fun decorateActionPresentation(presentation: Presentation, place: String) {
    // Disabled rather than hidden, so the guest still sees the action and can use the tooltip's
    // link to ask for access.
    presentation.isEnabled = false
    presentation.setDisabledIcon(AllIcons.Ide.Readonly)
    presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, HelpTooltip()
      .setDescription(CodeWithMeFrontendBundle.message("presentation.permissions.insufficient.tooltip"))
      .setLink(CodeWithMeFrontendBundle.message("presentation.permissions.full.access.tooltip")) {
        // Every locked action asks for full access, whatever level it lacks, and reports the place
        // passed when it was locked.
        askForPermissions(PermissionsRequestLevel.FULL_ACCESS, place)
      })
  }
}
