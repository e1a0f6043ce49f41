package com.jetbrains.rdserver.lux.adaptor

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rdserver.lux.local.LuxBackendLocalComponentBinder
import java.awt.Component
import java.awt.Window
import java.util.concurrent.atomic.AtomicInteger

/** The guest a LUX window is streamed to. */
class LuxConnection(val session: ClientAppSession)

/**
 * The LUX side of a host window or panel streamed to a guest: its lifetime, the guest's connection, and the local
 * components (host controls the guest shows with its own) it holds.
 */
abstract class LuxComponentAdapter(val lifetime: LifetimeDefinition, val window: Window) {
  /**
   * Null until [connect]. It is set before the binders run.
   */
  @Volatile var connection: LuxConnection? = null
    private set
  val localComponents = ViewableMap<LxLocalComponentId, LxLocalComponent>()
  /**
   * Ids start at 1 and are not reused while the adapter lives.
   */
  private val nextId = AtomicInteger()

  /** The component whose tree is streamed. */
  protected abstract val root: Component

  fun addLocalComponent(component: LxLocalComponent): LxLocalComponentId =
    LxLocalComponentId(nextId.incrementAndGet()).also { localComponents[it] = component }

  fun removeLocalComponent(id: LxLocalComponentId) {
    localComponents.remove(id)
  }

  /** Streams to the guest of [connection]: each component of the tree that a registered binder accepts is bound by it. */
  fun connect(connection: LuxConnection) {
    this.connection = connection
    val binders = LuxBackendLocalComponentBinder.EP_NAME.extensionList
    // Every binder that accepts a component binds it, so one component may be bound by several
    // binders. The root itself is also offered.
    UIUtil.uiTraverser(root).forEach { component -> binders.filter { it.accept(component) }.forEach { it.bind(component) } }
  }
}

/** A whole host window streamed: what the guest's window takes of it, its focusability and smallest size. */
class LuxWindowAdapter private constructor(lifetime: LifetimeDefinition, window: Window) : LuxComponentAdapter(lifetime, window) {
  override val root: Component get() = window
  /**
   * Read when the adapter is made. These values change only through the update methods below.
   */
  @Volatile var isFocusable = window.isFocusableWindow
    private set
  @Volatile var minimumSize = window.minimumSize
    private set

  fun updateFocusableWindowState() {
    isFocusable = window.isFocusableWindow
  }

  fun updateMinimumSize() {
    minimumSize = window.minimumSize
  }

  companion object {
    fun create(lifetime: LifetimeDefinition, window: Window) = LuxWindowAdapter(lifetime, window)
  }
}

/** One panel of a host window streamed. */
class LuxPanelAdapter private constructor(lifetime: LifetimeDefinition, private val panel: Component, window: Window)
  : LuxComponentAdapter(lifetime, window) {
  /**
   * Only the panel's tree is streamed, though the adapter still keeps the panel's window.
   */
  override val root: Component get() = panel

  companion object {
    fun create(lifetime: LifetimeDefinition, panel: Component, window: Window) = LuxPanelAdapter(lifetime, panel, window)
  }
}
