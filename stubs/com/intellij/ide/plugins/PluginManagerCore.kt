// Stand-in for the IDE's plug-in manager: whether the IDE runs from its own sources, i.e. its home (idea.home.path)
// is a project with a .idea folder.
package com.intellij.ide.plugins

import java.nio.file.Files
import java.nio.file.Path

object PluginManagerCore {
  @JvmStatic fun isRunningFromSources(): Boolean =
    System.getProperty("idea.home.path")?.let { Files.isDirectory(Path.of(it, ".idea")) } ?: false
}
