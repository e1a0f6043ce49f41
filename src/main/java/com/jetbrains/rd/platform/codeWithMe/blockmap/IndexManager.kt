package com.jetbrains.rd.platform.codeWithMe.blockmap

import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.createDirectories
import kotlin.io.path.createFile
import kotlin.io.path.deleteExisting
import kotlin.io.path.exists
import kotlin.io.path.getLastModifiedTime
import kotlin.io.path.notExists
import kotlin.io.path.outputStream
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.protobuf.ProtoBuf

class IndexManager(private val storagePath: String) {
  init {
    if (Paths.get(storagePath).notExists()) {
      Paths.get(storagePath).createDirectories()
    }
  }

  fun register(dir: String): DirBlockMap {
    val key = 59813547828313L.toInt()
    if (isBlockMapExists(dir)) {
      return get(dir)
    }
    val path = Paths.get(dir)

    if (path.notExists()) {
      throw RuntimeException(
        decryptString(-1833258701, -1833259484, key) + dir + decryptString(-1833258704, 1833263681, key)
      )
    }

    val blockMap = dir.createDirBlockMap()
    val indexPath = getPathToIndex(dir)

    if (!indexPath.parent.exists()) {
      indexPath.parent.createDirectories()
    }
    if (indexPath.notExists()) {
      indexPath.createFile()
    }
    indexPath.outputStream().buffered().use { os ->
      os.write(ProtoBuf.encodeToByteArray(blockMap))
    }

    val pathHash = indexPath.parent.resolve(decryptString(-1833258694, -1833268057, key))
    if (pathHash.notExists()) {
      pathHash.createFile()
    }
    pathHash.outputStream().use { os ->
      os.write(dir.toByteArray())
    }
    return blockMap
  }

  fun register(dirs: List<String>): Map<String, DirBlockMap> {
    return dirs.associateWith { register(it) }
  }

  fun get(dir: String): DirBlockMap {
    val key = 69553660493417L.toInt()
    if (!isBlockMapExists(dir)) {
      throw RuntimeException(decryptString(-960091373, -960101886, key) + dir)
    }

    val file = getPathToIndex(dir).toFile()

    return FileInputStream(file).use { input ->
      ProtoBuf.decodeFromByteArray<DirBlockMap>(input.readAllBytes())
    }
  }

  fun getAllIndexes(): Map<String, DirBlockMap> {
    return File(storagePath).list()?.mapNotNull { name ->
      val pathBuf = File(File(storagePath, name), decryptString(-1833258694, -1833268057, 59813547828313L.toInt())).inputStream().use { it.readAllBytes() }
      val path = String(pathBuf, StandardCharsets.UTF_8)
      if (isBlockMapExists(path)) path to get(path) else null
    }!!.toMap()
  }

  private fun isBlockMapExists(dir: String): Boolean {
    val indexFile = getPathToIndex(dir)

    if (!indexFile.exists()) {
      return false
    }
    val indexModifiedTime = indexFile.getLastModifiedTime()
    // The index is stale if any file under dir was modified after the index file
    val isAnyFileModified = File(dir).walkTopDown().any {
      return@any it.toPath().getLastModifiedTime() > indexModifiedTime
    }

    if (isAnyFileModified) {
      //Invalidate the BlockMap
      indexFile.deleteExisting()
      return false
    }
    return true
  }

  private fun getPathToIndex(dir: String): Path {
    val key = 16347454686708L.toInt()
    val pathHash = dir.getPathHash()
    return Paths.get(storagePath, pathHash).resolve(decryptString(-809168761, -809153791, key))
  }

  private companion object {
    private val SEGMENT_KEYS = intArrayOf(108, 27, 23, 21, 10, 98, 57)

    private val SUBSTITUTION = intArrayOf(
      80, 125, 50, 249, 220, 243, 62, 189, 81, 157, 197, 177, 139, 135, 208, 59,
      209, 1, 216, 101, 160, 212, 63, 27, 75, 132, 174, 3, 214, 107, 35, 126,
      39, 144, 187, 124, 19, 244, 2, 167, 185, 155, 222, 117, 104, 218, 128, 8,
      90, 47, 94, 242, 85, 30, 10, 61, 199, 170, 106, 83, 253, 223, 40, 166,
      28, 15, 79, 194, 109, 181, 16, 122, 184, 78, 247, 66, 158, 91, 133, 239,
      131, 53, 42, 168, 33, 114, 46, 54, 204, 134, 119, 22, 193, 29, 130, 141,
      93, 192, 24, 48, 145, 153, 113, 43, 57, 164, 82, 237, 73, 32, 26, 13,
      255, 5, 127, 142, 96, 34, 163, 241, 224, 52, 211, 231, 72, 55, 0, 64,
      108, 99, 173, 70, 9, 92, 188, 74, 175, 140, 225, 183, 100, 146, 156, 149,
      191, 201, 172, 97, 251, 111, 171, 129, 120, 227, 68, 180, 169, 228, 252, 60,
      205, 245, 4, 235, 206, 148, 69, 118, 49, 17, 254, 12, 41, 11, 198, 203,
      36, 215, 233, 14, 217, 38, 20, 143, 121, 179, 248, 176, 219, 76, 236, 240,
      123, 21, 147, 23, 196, 136, 161, 234, 165, 213, 182, 87, 152, 105, 186, 210,
      238, 230, 207, 195, 89, 98, 137, 110, 250, 71, 58, 88, 95, 25, 67, 221,
      138, 31, 115, 232, 202, 112, 18, 226, 102, 7, 77, 151, 116, 44, 84, 246,
      37, 103, 178, 190, 56, 159, 229, 65, 162, 51, 45, 200, 86, 150, 6, 154
    )

    private val encryptedStrings: Array<String?> = arrayOfNulls(30)
    private val decryptedStrings: Array<String?> = arrayOfNulls(30)

    init {
      // Each blob holds length-prefixed segments; the first segment's length is given separately
      var count = 0
      for ((blob, firstLength, blobKey) in listOf(Triple("X/#!>V\u000dX/#!", 11, 25), Triple("^)%'8P\u000b^)%'8P\u000b^\u0001^\u0001^\u0001^\u000am\u00cau\u00f2\u00e5\u00dfX\u00af0\u008f\u000fvs\u00e3i\u0099\u00f8\u00c4\u0088\u008f\u00d5\u00e4\u00f2\u0000\u00de\u00ec\u0001^\u0001^\u0001^\u0001^\u0001^\u0004T\$\u00e6+\u0001^\u0001^\u0001^\u0001^\u0001^\u0001^\u0001^\u0001^\u0011\u001f\u00d8\"q\u0018S\u0005_O\u00e6&x\u0095\u0093%j`\u0001^\u0001^\u0001^\u0001^\u0001^\u0001^\u0009T\u008d\u00cc\u00fd\u001dd2\u00d2\u00c6\u0001^", 15, 31))) {
        var length = firstLength
        var offset = -1
        while (true) {
          offset++
          val chars = blob.substring(offset, offset + length).toCharArray()
          for (j in chars.indices) {
            chars[j] = (chars[j].code xor (blobKey xor SEGMENT_KEYS[j % 7])).toChar()
          }
          encryptedStrings[count++] = String(chars).intern()
          offset += length
          if (offset >= blob.length) {
            break
          }
          length = blob[offset].code
        }
      }
    }

    // Decodes one entry of the scrambled string table and caches the result
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      val index = (id xor key xor 0xd56f) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      val offset = SUBSTITUTION[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decryptedStrings[index] = decoded
      return decoded
    }
  }
}
