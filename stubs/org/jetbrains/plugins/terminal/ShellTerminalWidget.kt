// Stand-in for the terminal plug-in's shell terminal widget and its settings (the stand-in's defaults only).
package org.jetbrains.plugins.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.terminal.JBTerminalWidget

class JBTerminalSystemSettingsProvider

open class ShellTerminalWidget(project: Project, settingsProvider: JBTerminalSystemSettingsProvider, parent: Disposable) :
  JBTerminalWidget(project, settingsProvider, parent)
