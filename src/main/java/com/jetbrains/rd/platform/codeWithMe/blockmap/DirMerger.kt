package com.jetbrains.rd.platform.codeWithMe.blockmap

import com.jetbrains.rd.platform.codeWithMe.blockmap.misc.decompress
import java.io.File
import java.nio.file.Paths
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ForkJoinPool
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.protobuf.ProtoBuf

class DirMerger(private val localDirs: Map<String, DirBlockMap>,
                private val desiredVersion: DesiredVersion,
                private val outputPath: String,
                private val NET_PARALLELISM: Int = 3,
                private val WRITE_PARALLELISM: Int = 5) {
  fun merge() {
    var start: Long

    start = System.currentTimeMillis()
    val fjNetPool = ForkJoinPool(NET_PARALLELISM)

    val getter = ReleaseGetter(desiredVersion)

    val bmSizesFile = DownloadFile(decodeString(-1045118985, 1045119907, 54837097302370L.toInt()), getter)
    fjNetPool.submit(bmSizesFile)

    val blockMapFile = DownloadFile(decodeString(-1045118992, 1045122064, 54837097302370L.toInt()), getter)
    fjNetPool.submit(blockMapFile)

    val mainBmSizesFile = DownloadFile(decodeString(-1045118991, -1045132146, 54837097302370L.toInt()), getter)
    fjNetPool.submit(mainBmSizesFile)

    val mainBm = createLocalBlockMaps(localDirs)

    val (bmSizesInfo, mainBmSizesInfo) = getSizes(bmSizesFile)

    val mainBm_raw = blockMapFile.get()
    if (mainBm_raw.size != bmSizesInfo.second) throw RuntimeException(decodeString(-1045118990, -1045113678, 54837097302370L.toInt()))
    val mainBm_raw_unc = ByteArray(bmSizesInfo.first)
    decompress(mainBm_raw, mainBm_raw_unc)
    val mainBlockMap = ProtoBuf.decodeFromByteArray(DirBlockMap.serializer(), mainBm_raw_unc)

    val remoteChunksMap = mutableMapOf<FileInfo, List<Chunk>>()
    val outputBase = Paths.get(outputPath).toAbsolutePath().normalize()
    mainBlockMap.fileInfos.forEach { fileInfo ->
      val resolvedPath = Paths.get(outputPath, fileInfo.name).toAbsolutePath().normalize()
      if (!resolvedPath.startsWith(outputBase)) throw RuntimeException("File name in block map points outside the output directory: " + fileInfo.name)
    }
    mainBlockMap.fileInfos.forEach { fileInfo ->
      val filePath = Paths.get(outputPath, fileInfo.name).toFile()
      if (filePath.exists().not()) {
        filePath.parentFile?.mkdirs()
        filePath.createNewFile()
      }
      val remoteChunks = findRemoteChunks(mainBlockMap, fileInfo, mainBm)
      remoteChunksMap[fileInfo] = remoteChunks
    }

    val remoteChunksBlockMap_raw = mainBmSizesFile.get()
    if (remoteChunksBlockMap_raw.size != mainBmSizesInfo.second) throw RuntimeException(decodeString(-1045118980, -1045113820, 54837097302370L.toInt()))
    val remoteChunksBlockMap_raw_unc = ByteArray(mainBmSizesInfo.first)
    decompress(remoteChunksBlockMap_raw, remoteChunksBlockMap_raw_unc)
    val remoteChunks = ProtoBuf.decodeFromByteArray(ArrayListSerializer(Chunk.serializer()), remoteChunksBlockMap_raw_unc)
      .associateBy { it.hash }

    println(decodeString(-1045118978, 1045130271, 54837097302370L.toInt()) + (System.currentTimeMillis() - start) / 1000f + "")

    start = System.currentTimeMillis()
    val ioWritePool = ForkJoinPool(WRITE_PARALLELISM * 2)
    val tasks = mainBlockMap.fileInfos.map { fileInfo ->
      val task = CreateFileTask(fileInfo, outputPath)
      ioWritePool.submit(task)
    }
    tasks.forEach { it.join() }
    ioWritePool.shutdown()
    println(decodeString(-1045118977, -1045116458, 54837097302370L.toInt()) + (System.currentTimeMillis() - start) / 1000f + "")


    start = System.currentTimeMillis()
    val httpTasks = remoteChunksMap.filter { it.value.isEmpty().not() }.map { (fileInfo, chunksList) ->
      val task = NetFileTask(fileInfo, chunksList, remoteChunks, getter, outputPath)
      fjNetPool.submit(task)
    }
    httpTasks.forEach { it.join() }
    fjNetPool.shutdown()
    println(decodeString(-1045118984, 1045110349, 54837097302370L.toInt()) + (System.currentTimeMillis() - start) / 1000f + "")

    start = System.currentTimeMillis()
    val ioCopyPool = ForkJoinPool(WRITE_PARALLELISM)
    val tasks2 = mainBlockMap.fileInfos.map { fileInfo ->
      val task = CopyChunksFromFileTask(localDirs, mainBlockMap, mainBm, fileInfo, outputPath)
      ioCopyPool.submit(task)
    }
    tasks2.forEach { it.join() }
    ioCopyPool.shutdown()


    println(decodeString(-1045118983, 1045121138, 54837097302370L.toInt()) + (System.currentTimeMillis() - start) / 1000f + "")
  }

  // The sizes file holds four sizes separated by ';' followed by a digest of them
  private fun getSizes(bytesFileTask: DownloadFile): Pair<Pair<Int, Int>, Pair<Int, Int>> {
    val bmSizesContent = bytesFileTask.get().toString(Charsets.UTF_8).split(';')
    if (bmSizesContent.size != 5) throw RuntimeException(decodeString(-491331932, -491352267, 58720301541410L.toInt()))

    val bmStrForDigest = (bmSizesContent[0]).toString() + bmSizesContent[1] +
            bmSizesContent[2] + bmSizesContent[3]

    val enc = Base64.getEncoder()
    val md = MessageDigest.getInstance(decodeString(-491331931, 491350401, 58720301541410L.toInt()))
    val digest = md.digest(bmStrForDigest.toByteArray())
    if (enc.encodeToString(digest) != bmSizesContent[4]) throw RuntimeException(decodeString(-491331929, -491331369, 58720301541410L.toInt()))

    return Pair(Pair(bmSizesContent[0].toInt(), bmSizesContent[1].toInt()),
                Pair(bmSizesContent[2].toInt(), bmSizesContent[3].toInt()))
  }

  companion object {
    private val encodedStrings: Array<String> = arrayOf(

    )

    private val decodedStrings = arrayOfNulls<String>(encodedStrings.size)

    private val KEY_TABLE: IntArray = intArrayOf(
      127, 244, 52, 107, 176, 255, 221, 147, 62, 4, 97, 120, 173, 213, 211, 207,
      240, 239, 241, 133, 201, 252, 180, 184, 246, 92, 42, 2, 155, 214, 210, 115,
      8, 49, 190, 137, 105, 67, 83, 159, 129, 26, 7, 119, 125, 69, 45, 94,
      108, 78, 98, 222, 243, 71, 253, 99, 229, 30, 61, 206, 40, 75, 224, 171,
      174, 32, 185, 54, 23, 130, 43, 170, 194, 161, 187, 39, 58, 73, 169, 12,
      231, 219, 10, 82, 249, 238, 0, 232, 114, 6, 36, 150, 220, 250, 197, 111,
      38, 50, 183, 68, 162, 202, 124, 236, 51, 80, 141, 96, 163, 233, 104, 143,
      112, 158, 165, 179, 247, 25, 27, 154, 84, 218, 157, 90, 139, 223, 1, 132,
      113, 226, 91, 156, 16, 168, 102, 76, 235, 166, 106, 47, 208, 230, 216, 186,
      148, 109, 142, 152, 118, 149, 13, 237, 172, 60, 215, 126, 135, 65, 66, 151,
      41, 88, 167, 63, 198, 100, 53, 134, 81, 178, 188, 204, 18, 3, 195, 181,
      131, 87, 31, 200, 251, 74, 123, 116, 242, 175, 138, 121, 164, 21, 177, 79,
      33, 182, 153, 228, 101, 37, 64, 248, 14, 193, 203, 5, 20, 254, 225, 196,
      9, 24, 160, 11, 29, 189, 217, 70, 192, 34, 95, 212, 191, 85, 35, 103,
      245, 209, 19, 72, 57, 89, 145, 93, 117, 59, 44, 140, 205, 56, 48, 22,
      122, 110, 144, 77, 17, 234, 15, 146, 136, 86, 55, 199, 227, 28, 46
    )

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(i: Int, i1: Int, i2: Int): String {
      val idx = 0x3696 xor i2 xor i and 0xFFFF

      return decodedStrings[idx] ?: run {
        val chars = encodedStrings[idx].toCharArray()
        val seed = (i1 xor i2)
        val key0 = KEY_TABLE.getOrElse(chars[0].code and 0xFF) { 0x80 }
        var state0 = (seed and 0xFF) - key0
        if (state0 < 0) state0 += 256
        var state1 = ((seed and 0xFFFF) ushr 8) - key0
        if (state1 < 0) state1 += 256

        for (idx in chars.indices) {
          if (idx % 2 == 0) {
            chars[idx] = (chars[idx].code xor state0).toChar()
            state0 = (((state0 ushr 3) or (state0 shl 5)) xor chars[idx].code) and 0xFF
          } else {
            chars[idx] = (chars[idx].code xor state1).toChar()
            state1 = (((state1 ushr 3) or (state1 shl 5)) xor chars[idx].code) and 0xFF
          }
        }

        val v = String(chars).intern()
        decodedStrings[idx] = v

        v
      }
    }
  }
}
