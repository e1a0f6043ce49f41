package com.jetbrains.rdserver.execution.configurations

import com.intellij.execution.RunManager
import com.jetbrains.codeWithMe.model.CodeWithMeRunConfigurationsModel
import com.jetbrains.rd.platform.client.ProtocolProjectSession

/**
 * A guest's run configurations on the host: the model is made when the guest's client binds it,
 * starting from the configuration selected on the host at that moment.
 */
class BackendRunConfigurationsHost(private val session: ProtocolProjectSession) {
  /**
   * Read without the lock. Only the getter of [model] sets it, under the lock, so the model is
   * made once and then reused.
   */
  @Volatile
  var cachedModel: CodeWithMeRunConfigurationsModel? = null
    private set

  val model: CodeWithMeRunConfigurationsModel
    get() = synchronized(this) {
      cachedModel ?: CodeWithMeRunConfigurationsModel(RunManager.getInstance(session.project).selectedConfiguration?.uniqueID)
        .also { cachedModel = it }
    }
}
