// Stand-in for the IDE's virtual files: a file as the IDE knows it, one object per file.
package com.intellij.openapi.vfs

abstract class VirtualFile {
  abstract val name: String
  abstract val path: String
  /** The file system's protocol and the path, like `file:///home/me/a.txt`. */
  abstract val url: String

  abstract fun contentsToByteArray(): ByteArray

  override fun toString() = "VirtualFile: $path"
}
