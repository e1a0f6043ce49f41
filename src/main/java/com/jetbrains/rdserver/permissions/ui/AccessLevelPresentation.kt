package com.jetbrains.rdserver.permissions.ui

import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rdserver.CodeWithMePluginBundle

/** The access level as the host reads it, e.g. "Read-only". */
fun AccessLevelMarker.present(): String = CodeWithMePluginBundle.message("permissions.level." + (this as Enum<*>).name)
