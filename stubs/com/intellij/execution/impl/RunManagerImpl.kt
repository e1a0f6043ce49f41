// Stand-in for the IDE's run manager implementation: keeps the configurations and the id of the selected one.
package com.intellij.execution.impl

import com.intellij.configurationStore.StreamProvider
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The stream provider is ignored and configurations live only in memory; the IDE stores them with
 * the project.
 */
open class RunManagerImpl @JvmOverloads constructor(val project: Project, sharedStreamProvider: StreamProvider? = null) : RunManager() {
  private val settings = CopyOnWriteArrayList<RunnerAndConfigurationSettings>()
  @Volatile private var selectedId: String? = null

  override val allSettings: List<RunnerAndConfigurationSettings> get() = settings.toList()

  override fun addConfiguration(settings: RunnerAndConfigurationSettings) {
    if (this.settings.none { it.uniqueID == settings.uniqueID }) this.settings += settings
    if (getSelectedConfigurationId() == null) setSelectedConfigurationId(settings.uniqueID)
  }

  override var selectedConfiguration: RunnerAndConfigurationSettings?
    get() = getSelectedConfigurationId()?.let { id -> settings.firstOrNull { it.uniqueID == id } }
    set(value) { setSelectedConfigurationId(value?.uniqueID) }

  protected open fun getSelectedConfigurationId(): String? = selectedId

  protected open fun setSelectedConfigurationId(value: String?) { selectedId = value }
}
