// Stand-in for the IDE's light virtual file: a file held in memory only, on no disk.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile

class LightVirtualFile(override val name: String, private val content: CharSequence) : VirtualFile() {
  override val path: String get() = "/$name"
  override val url: String get() = "mock://$path"
  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()
}
