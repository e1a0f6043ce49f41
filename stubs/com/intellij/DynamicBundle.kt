// Stand-in for the IDE's message bundle base: the texts of a `.properties` bundle on the plug-in's class path.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

abstract class DynamicBundle(private val path: String) {
  /**
   * Always reads the root-locale texts, whereas the IDE's bundle follows the locale of the
   * installed language plugin.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(path, java.util.Locale.ROOT, javaClass.classLoader) }

  fun getMessage(key: String, vararg params: Any?): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat(text).format(params)
  }
}
