// Stand-in for the IDE's run manager: the project's run configurations and the selected one.
package com.intellij.execution

import com.intellij.openapi.project.Project

abstract class RunManager {
  abstract val allSettings: List<RunnerAndConfigurationSettings>
  abstract var selectedConfiguration: RunnerAndConfigurationSettings?
  abstract fun addConfiguration(settings: RunnerAndConfigurationSettings)

  companion object {
    /** The project's run manager: the `RunManager` project service of plugin.xml, or the IDE's own. */
    @JvmStatic fun getInstance(project: Project): RunManager = project.getService(RunManager::class.java)
  }
}
