// Stand-in for the IDE's PropertiesComponent: named values kept in options/properties.properties under the config folder.
package com.intellij.ide.util

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.util.Properties

class PropertiesComponent private constructor() {
  private val file = PathManager.getConfigPath().resolve("options/properties.properties")
  private val values = Properties().apply { if (Files.exists(file)) Files.newBufferedReader(file).use { load(it) } }

  fun getValue(name: String): String? = values.getProperty(name)

  fun getValue(name: String, defaultValue: String): String = values.getProperty(name, defaultValue)

  fun getBoolean(name: String): Boolean = getValue(name).toBoolean()

  /** A false value is the default: it is stored as no value. */
  fun setValue(name: String, value: Boolean) = setValue(name, if (value) "true" else null)

  /**
   * Each change rewrites the file at once; the IDE saves settings later.
   */
  fun setValue(name: String, value: String?) {
    synchronized(values) {
      if (value == null) values.remove(name) else values.setProperty(name, value)
      Files.createDirectories(file.parent)
      Files.newBufferedWriter(file).use { values.store(it, null) }
    }
  }

  companion object {
    private val shared by lazy { PropertiesComponent() }

    @JvmStatic fun getInstance(): PropertiesComponent = shared
  }
}
