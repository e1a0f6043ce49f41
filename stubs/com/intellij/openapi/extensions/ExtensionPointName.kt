// Stand-in for the IDE's extension point name: the extensions registered under it in plugin.xml (the part after the
// last dot, in the `<extensions>` block of the name space before it), and those registered at run time.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPointName<T : Any>(val name: String) {
  /** The registered extensions: those in plugin.xml, then those added by [ExtensionPoint.registerExtension]. */
  val extensionList: List<T>
    get() {
      val application = ApplicationManager.getApplication()
      @Suppress("UNCHECKED_CAST")
      val declared = application?.plugin?.extensions(name.substringAfterLast('.'), name.substringBeforeLast('.'))?.map {
        application.createInstance(Class.forName(it.getValue("implementation"), true, javaClass.classLoader)) as T
      } ?: emptyList()
      return declared + point.added
    }

  /** The first extension [predicate] accepts; one whose check throws is logged and passed over. */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull {
    // Cancellation is logged and skipped here too, unlike the IDE, which rethrows
    // ProcessCanceledException.
    runCatching { predicate(it) }.onFailure { e -> Logger.getInstance(ExtensionPointName::class.java).error(e) }.getOrDefault(false)
  }

  @Suppress("UNCHECKED_CAST")
  val point: ExtensionPoint<T> get() = points.getOrPut(name) { ExtensionPoint<T>() } as ExtensionPoint<T>

  companion object {
    private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()
  }
}

class ExtensionPoint<T : Any> {
  internal val added = CopyOnWriteArrayList<T>()

  /** Adds [extension] until [parentDisposable] is disposed. */
  fun registerExtension(extension: T, parentDisposable: Disposable) {
    added += extension
    Disposer.register(parentDisposable) { added -= extension }
  }
}
