package com.jetbrains.rd.platform.codeWithMe.blockmap

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class IndexManagerTest {
  private val tmp = Files.createTempDirectory("blockmap").toFile()
  private val dir = File(tmp, "release").apply { mkdirs() }

  @Test
  fun `registers a directory's block map, keeps it across managers and rebuilds it when a file changes`() {
    File(dir, "lib").mkdirs()
    File(dir, "lib/app.jar").writeBytes(ByteArray(150_000) { (it % 251).toByte() })
    File(dir, "bin.sh").writeText("run")
    val storage = File(tmp, "storage").path

    val map = IndexManager(storage).register(dir.path)
    // Names are relative to the registered directory, use '/' separators and come in this order.
    assertEquals(listOf("bin.sh", "lib/app.jar"), map.fileInfos.map { it.name })
    // The 150,000 bytes are split into 64 KiB chunks: 65,536 + 65,536 + 18,928.
    assertEquals(listOf(65536, 65536, 18928), map.fileInfos[1].chunks.map { it.length })

    // A fresh manager on the same storage path reads back what the first one stored.
    val again = IndexManager(storage)
    assertEquals(map, again.get(dir.path))
    assertEquals(mapOf(dir.path to map), again.getAllIndexes())

    // The time is pushed a minute ahead so the change is seen even where file times are coarse.
    File(dir, "bin.sh").apply { writeText("run fast"); setLastModified(System.currentTimeMillis() + 60_000) }
    assertEquals(emptyMap<String, DirBlockMap>(), again.getAllIndexes())  // a stale index is left out
    val rebuilt = again.register(dir.path)
    assertNotEquals(map, rebuilt)
    // 8 bytes is the length of "run fast".
    assertEquals(8L, rebuilt.fileInfos[0].size)
  }

  @Test
  fun `refuses a missing directory and an unregistered one`() {
    val manager = IndexManager(File(tmp, "storage").path)
    val missing = File(tmp, "none").path
    assertEquals("Directory $missing does not exist", assertThrows<RuntimeException> { manager.register(missing) }.message)
    assertEquals("No block map for ${dir.path}", assertThrows<RuntimeException> { manager.get(dir.path) }.message)
  }
}
