package com.jetbrains.rdserver.requests

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdResponse

/** Runs one kind of a guest's requests; registered in plugin.xml as `backendAsyncRequestDelegate`. */
interface BackendAsyncRequestDelegate {
  fun accepts(request: RdRequest): Boolean
  suspend fun execute(context: RequestExecutionContext, request: RdRequest): RdResponse
}

object BackendAsyncRequestDelegates {
  const val EP_NAME = "backendAsyncRequestDelegate"

  /**
   * Built once, on first use.
   */
  private val delegates: List<BackendAsyncRequestDelegate> by lazy {
    // Without an application there are no delegates.
    val application = ApplicationManager.getApplication() ?: return@lazy emptyList()
    application.plugin.extensions(EP_NAME).map {
      // Each extension's class is loaded with this object's class loader and created by the
      // application.
      application.createInstance(Class.forName(it.getValue("implementation"), true, javaClass.classLoader)) as BackendAsyncRequestDelegate
    }
  }

  /**
   * The first registered delegate that accepts the request wins, so registration order matters
   * when two accept the same one.
   */
  fun getDelegate(request: RdRequest): BackendAsyncRequestDelegate? = delegates.firstOrNull { it.accepts(request) }
}
