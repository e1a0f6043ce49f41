// Stand-in for the IDE's local file system: the files on this machine's disk, the same VirtualFile for the same path.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

class LocalFileSystem private constructor() {
  private class LocalFile(private val file: Path) : VirtualFile() {
    override val name: String get() = file.fileName.toString()
    override val path: String get() = file.toString().replace('\\', '/')
    override val url: String get() = "file://$path"
    override fun contentsToByteArray(): ByteArray = Files.readAllBytes(file)
  }

  private val files = ConcurrentHashMap<Path, VirtualFile>()

  /** The file at the path, or null when there is no such regular file. */
  fun findFileByPath(path: String): VirtualFile? {
    val file = Path.of(path).toAbsolutePath().normalize()
    // Directories give null here, while the IDE's LocalFileSystem finds them too.
    if (!Files.isRegularFile(file)) return null
    return files.computeIfAbsent(file) { LocalFile(it) }
  }

  companion object {
    private val instance = LocalFileSystem()

    @JvmStatic fun getInstance(): LocalFileSystem = instance
  }
}
