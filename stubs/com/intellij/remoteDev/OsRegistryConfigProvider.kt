// Stand-in for the IDE's reader of machine-wide settings an administrator sets (the OS registry on Windows, config
// files elsewhere): here a properties file `<configName>.properties` in the folder the system property
// `idea.os.registry.path` names (default `/etc/xdg/JetBrains`), read again on each request.
package com.intellij.remoteDev

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/** A setting's value and where it was read from. */
class OsRegistrySystemSetting<T>(val value: T, val osOriginLocation: String)

class OsRegistryConfigProvider(private val configName: String) {
  private val file: Path
    get() = Path.of(System.getProperty("idea.os.registry.path") ?: "/etc/xdg/JetBrains").resolve("$configName.properties")

  /** The key's value, or null where the administrator set none. */
  operator fun get(key: String): OsRegistrySystemSetting<String>? {
    val file = file
    if (!Files.isRegularFile(file)) return null
    val properties = Properties().apply { Files.newBufferedReader(file).use { load(it) } }
    return properties.getProperty(key)?.trim()?.let { OsRegistrySystemSetting(it, "$file: $key") }
  }
}
