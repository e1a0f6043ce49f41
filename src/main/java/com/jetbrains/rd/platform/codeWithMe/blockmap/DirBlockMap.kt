package com.jetbrains.rd.platform.codeWithMe.blockmap

import java.io.File
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.Serializable

// Block map of a directory: every regular file under it (by its path relative to the directory) cut into chunks,
// each known by the digest of its bytes
@Serializable
data class DirBlockMap(val fileInfos: List<FileInfo>)

@Serializable
data class FileInfo(val name: String, val size: Long, val chunks: List<Chunk>)

@Serializable
data class Chunk(val hash: String, val offset: Long, val length: Int)

const val CHUNK_SIZE = 64 * 1024

private fun digest(bytes: ByteArray, length: Int = bytes.size): String {
  val md = MessageDigest.getInstance("SHA-256")
  md.update(bytes, 0, length)
  return Base64.getEncoder().encodeToString(md.digest())
}

fun String.createDirBlockMap(): DirBlockMap {
  val root = File(this)
  // Sorted by the relative path with '/' separators, so the same tree gives the same list on any
  // OS.
  val files = root.walkTopDown().filter { it.isFile }.sortedBy { it.relativeTo(root).invariantSeparatorsPath }
  return DirBlockMap(files.map { file ->
    val chunks = mutableListOf<Chunk>()
    val buffer = ByteArray(CHUNK_SIZE)
    file.inputStream().use { input ->
      var offset = 0L
      while (true) {
        // readNBytes fills the buffer unless the file ends, so every chunk but the last is
        // CHUNK_SIZE long. An empty file gets no chunks. E.g. 150 KiB gives 65536, 65536 and 22528
        // bytes at offsets 0, 65536 and 131072.
        val read = input.readNBytes(buffer, 0, CHUNK_SIZE)
        if (read <= 0) break
        chunks += Chunk(digest(buffer, read), offset, read)
        offset += read
      }
    }
    FileInfo(file.relativeTo(root).invariantSeparatorsPath, file.length(), chunks)
  }.toList())
}

// Name of the directory that keeps the index of this path: hex of the digest of its absolute normalized form
fun String.getPathHash(): String {
  val path = File(this).toPath().toAbsolutePath().normalize().toString()
  // Each digest byte becomes two lowercase hex digits, so the name is 64 characters.
  return MessageDigest.getInstance("SHA-256").digest(path.toByteArray()).joinToString("") { "%02x".format(it) }
}
