package com.jetbrains.rdserver.execution

import com.intellij.codeWithMe.ClientId
import com.intellij.configurationStore.StreamProvider
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.CodeWithMeRunConfigurationsModel
import com.jetbrains.rd.ide.model.BootstrapHost
import com.jetbrains.rd.platform.client.ProtocolProjectSession
import com.jetbrains.rdserver.execution.configurations.BackendRunConfigurationsHost
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Makes selected run configuration id specific to client:
 * each remote client keeps its selection in its own run configurations model, not affecting the others.
 * Local sessions use the shared selection.
 */
class BackendRunManager @JvmOverloads constructor(project: Project, sharedStreamProvider: StreamProvider? = null)
  : RunManagerImpl(project, sharedStreamProvider) {

  private fun getModelIfCreated(session: ProtocolProjectSession): CodeWithMeRunConfigurationsModel? {
    return session.getService(BackendRunConfigurationsHost::class.java).cachedModel
  }

  @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
  override fun getSelectedConfigurationId(): String? {
    val seed = 138740480735797L
    val exceptionKey = -29040386404612015L
    val configurationId = linkString(0, -61219385617356982L, seed)
    val currentSession = ClientSessionsManager.getProjectSession(project, ClientId.current)
    if (configurationId == null && currentSession == null) {
      try {
        return super.getSelectedConfigurationId()
      }
      catch (e: RuntimeException) {
        throw linkException(8, e, exceptionKey, seed)
      }
    }
    else {
      try {
        if (currentSession!!.isLocal) return super.getSelectedConfigurationId()
      }
      catch (e: RuntimeException) {
        throw linkException(8, e, exceptionKey, seed)
      }
      val model = getModelIfCreated(currentSession as ProtocolProjectSession)

      if (configurationId == null && model != null) {
        val configuration = try {
          model.clientCurrentConfiguration
        }
        catch (e: RuntimeException) {
          throw linkException(6, relink(relink(e, 4, exceptionKey, seed), 5, exceptionKey, seed), exceptionKey, seed)
        }
        val selected = try {
          configuration?.value
        }
        catch (e: RuntimeException) {
          throw linkException(6, e, exceptionKey, seed)
        }
        return selected ?: super.getSelectedConfigurationId()
      }
      else {
        return super.getSelectedConfigurationId()
      }
    }
  }

  @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
  override fun setSelectedConfigurationId(value: String?) {
    val seed = 140658531370997L
    val exceptionKey = 169116084004943249L
    val debugId = linkString(9, 208995761272461962L, seed)
    val currentSession = ClientSessionsManager.getProjectSession(project, ClientId.current)
    if (debugId != null) {
      return
    }
    else {
      val local = try {
        currentSession == null || currentSession.isLocal
      }
      catch (e: RuntimeException) {
        throw linkException(15, relink(e, 14, exceptionKey, seed), exceptionKey, seed)
      }
      if (local) {
        try {
          super.setSelectedConfigurationId(value)
        }
        catch (e: RuntimeException) {
          throw linkException(15, e, exceptionKey, seed)
        }
      }
      else {
        val model = getModelIfCreated(currentSession as ProtocolProjectSession)

        if (model != null) {
          model.clientCurrentConfiguration.set(value)
        }
        else {
          try {
            super.setSelectedConfigurationId(value)
          }
          catch (e: RuntimeException) {
            throw linkException(13, relink(e, 12, exceptionKey, seed), exceptionKey, seed)
          }
        }
      }
    }
  }

  /**
   * Links the string call site kept in the given cell through [BootstrapHost] and invokes it.
   */
  private fun linkString(cell: Int, p0: Long, p1: Long): String? {
    var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(cell)
    if (linked == null) {
      linked = try {
        CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null)
      }
      catch (error: LinkageError) {
        CallSiteLinkage.keep(cell, null, error)
      }
    }
    try {
      return (linked.get as CallSite).target.invokeExact(p0, p1) as String?
    }
    catch (thrown: Throwable) {
      throw CallSiteLinkage.pass(thrown)
    }
  }

  /**
   * Links the exception call site kept in the given cell through [BootstrapHost] and passes the exception through it.
   */
  private fun linkException(cell: Int, thrown: Any, p1: Long, p2: Long): RuntimeException {
    var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(cell)
    if (linked == null) {
      linked = try {
        CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
      }
      catch (error: LinkageError) {
        CallSiteLinkage.keep(cell, null, error)
      }
    }
    try {
      return (linked.get as CallSite).target.invokeExact(thrown, p1, p2) as RuntimeException
    }
    catch (e: Throwable) {
      throw CallSiteLinkage.pass(e)
    }
  }

  /**
   * Passes the exception through the given cell; whatever comes out of it, returned or thrown, is the result.
   */
  private fun relink(thrown: RuntimeException, cell: Int, key: Long, seed: Long): RuntimeException =
    try {
      linkException(cell, thrown, key, seed)
    }
    catch (e: RuntimeException) {
      e
    }

  private fun bootstrapHandle(): MethodHandle {
    var linked: CallSiteLinkage? = CallSiteLinkage.cells.get(1)
    if (linked == null) {
      linked = try {
        CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BootstrapHost::class.java, "a", bootstrapType()), null)
      }
      catch (error: ReflectiveOperationException) {
        CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
      }
      catch (error: LinkageError) {
        CallSiteLinkage.keep(1, null, error)
      }
    }
    return linked.get as MethodHandle
  }

  companion object {
    private fun passThrough(e: RuntimeException): java.lang.RuntimeException = e

    private fun bootstrapType(): MethodType =
      MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)

    private fun stringSiteType(): MethodType =
      MethodType.methodType(String::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)

    private fun exceptionSiteType(): MethodType =
      MethodType.methodType(RuntimeException::class.java, Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
  }
}

/**
 * Keeps, per cell, either the linked value or the error met while linking it.
 */
private class CallSiteLinkage private constructor(private val value: Any?, private val error: LinkageError?) {
  val `get`: Any?
    get() {
      if (this.error != null) {
        throw this.error
      } else {
        return this.value
      }
    }

  companion object {
    val cells = AtomicReferenceArray<CallSiteLinkage>(16)


    fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
      this.cells.compareAndSet(cell, null, CallSiteLinkage(value, error))
      return this.cells.get(cell)
    }

    fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
      try {
        val made = bootstrap.invokeWithArguments(*arguments)
        if (made !is CallSite) throw ClassCastException()
        if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
        return made
      } catch (error: Error) {
        throw error
      } catch (thrown: Throwable) {
        throw BootstrapMethodError(thrown)
      }
    }

    fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
      try {
        if (bootstrap.type().parameterCount() < 2
          || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
          throw BootstrapMethodError()
        }
        return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
      } catch (error: Error) {
        throw error
      } catch (thrown: Throwable) {
        throw BootstrapMethodError(thrown)
      }
    }

    fun failure(thrown: ReflectiveOperationException): LinkageError {
      val cause = thrown.cause
      if (cause is LinkageError) {
        return cause
      }
      var error: LinkageError = IncompatibleClassChangeError(thrown.message)
      if (thrown is IllegalAccessException) {
        error = IllegalAccessError(thrown.message)
      }
      if (thrown is NoSuchMethodException) {
        error = NoSuchMethodError(thrown.message)
      }
      if (thrown is NoSuchFieldException) {
        error = NoSuchFieldError(thrown.message)
      }
      error.initCause(thrown.cause ?: thrown)
      return error
    }

    fun pass(thrown: Throwable): RuntimeException {
      throw thrown
    }
  }
}
