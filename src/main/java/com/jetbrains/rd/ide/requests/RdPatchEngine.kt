package com.jetbrains.rd.ide.requests

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdFeatureChange
import com.jetbrains.rd.ide.model.RdFeatureStep
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdUIChange
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import java.util.ArrayDeque

abstract class RdPatchEngine : LifetimedService() {
  companion object {
    private val CHUNK_MASKS = intArrayOf(25, 115, 48, 103, 42, 36, 93)

    private val packedStrings: Array<String?> = arrayOfNulls<String>(12).also {
      val next = unpackStrings(it, 0, "", 6, 69, CHUNK_MASKS)
      unpackStrings(it, next, "", 8, 118, CHUNK_MASKS)
    }

    private val decodedStrings = arrayOfNulls<String>(12)

    private val LOG = Logger.getInstance(RdPatchEngine::class.java)

    private val STRING_SEEDS = intArrayOf(
      136, 254, 107, 33, 75, 231, 52, 28, 71, 228,
      147, 40, 17, 130, 154, 148, 221, 32, 146, 226,
      141, 80, 233, 117, 236, 189, 15, 38, 48, 230,
      68, 19, 149, 6, 12, 22, 120, 83, 126, 112,
      161, 44, 87, 20, 153, 104, 191, 13, 111, 116,
      114, 85, 7, 69, 204, 132, 223, 243, 51, 203,
      186, 49, 247, 97, 250, 171, 122, 16, 208, 8,
      93, 34, 1, 127, 235, 65, 133, 142, 105, 123,
      67, 172, 0, 58, 218, 209, 21, 211, 207, 193,
      192, 131, 113, 3, 55, 176, 166, 88, 39, 229,
      151, 90, 159, 240, 42, 241, 138, 99, 168, 182,
      164, 195, 108, 200, 43, 244, 41, 124, 179, 135,
      217, 62, 140, 84, 150, 188, 109, 239, 152, 50,
      27, 77, 11, 242, 143, 212, 213, 29, 76, 46,
      31, 216, 246, 177, 248, 47, 202, 4, 121, 227,
      205, 253, 110, 215, 26, 237, 2, 185, 92, 95,
      219, 169, 162, 25, 198, 245, 73, 98, 160, 155,
      129, 158, 190, 145, 144, 178, 106, 74, 72, 56,
      86, 53, 170, 199, 61, 183, 249, 163, 23, 45,
      64, 222, 37, 139, 173, 54, 180, 100, 5, 57,
      232, 238, 94, 175, 224, 137, 9, 60, 196, 252,
      82, 35, 194, 101, 128, 103, 89, 18, 210, 187,
      157, 14, 59, 115, 234, 214, 24, 174, 197, 63,
      201, 167, 125, 206, 165, 81, 255, 251, 184, 36,
      91, 10, 118, 30, 220, 79, 102, 225, 156, 181,
      96, 134, 70, 78, 119, 66
    )

    private fun decodeString(slotKey: Int, seedKey: Int, salt: Int): String =
      decodeEntry(packedStrings, decodedStrings, STRING_SEEDS, (slotKey xor salt xor 0x6947) and 0xffff, seedKey xor salt)
  }

  protected abstract fun sendPatch(patch: RdPatch)

  private val buildersStack: ArrayDeque<PatchBuilder> = ArrayDeque()
  protected val currentPatchBuilder: PatchBuilder?
    get() = buildersStack.peek()

  val bulkUpdateInProgress: Boolean
    get() = currentPatchBuilder != null

  fun sendUIChange(change: RdUIChange) {
    sendChange {
      when (change) {
        is RdFeatureStep -> pushFeatureStep(change)
        else -> pushChangeStep(change)
      }
    }
  }

  fun sendFeatureChange(change: RdFeatureChange) {
    sendChange { pushFeatureStep(change) }
  }

  fun sendEditorChange(change: RdEditorChange, oldVersion: RdEditorVersion, newVersion: RdEditorVersion, documentVersion: RdDocumentVersion) {
    sendChange { pushEditorStep(change, oldVersion, newVersion, documentVersion) }
  }

  fun sendDocumentChange(change: RdDocumentChangeBase, oldVersion: RdDocumentVersion, newVersion: RdDocumentVersion) {
    sendChange { pushDocumentStep(change, oldVersion, newVersion) }
  }

  fun sendClipboardChange(change: RdClipboardChange, oldVersion: Int, newVersion: Int) {
    sendChange { pushClipboardChange(change, oldVersion, newVersion) }
  }

  private inline fun sendChange(action: PatchBuilder.() -> Unit) {
    val builder = currentPatchBuilder ?: run {
      val newBuilder = PatchBuilder()
      newBuilder.action()
      val patch = newBuilder.build()!!
      sendPatch(patch)
      return
    }

    builder.action()
  }

  abstract suspend fun executeBulkUpdate(editor: Editor, block: suspend () -> Unit): RdPatch?

  suspend fun executeBulkUpdate(block: suspend () -> Unit): RdPatch? {
    val cookie = createBulkUpdateCookie()
    try {
      block()
      return cookie.builder.build()
    } finally {
      Disposer.dispose(cookie)
    }
  }

  protected open fun beforeBulkUpdateOnUnknownOperation(lifetime: Lifetime) { }

  private val unknownOperationLifetimes = SequentialLifetimes(serviceLifetime)

  protected fun startBulkUpdateOnUnknownOperation(reason: String): Lifetime {
    if(serviceLifetime.isNotAlive) return Lifetime.Terminated

    if(LOG.isTraceEnabled) {
      LOG.trace(decodeString(-1696963290 - -12991, -1696963290 - -29299, 10417893736107L.toInt()) + reason)
    }
    val cookie = createBulkUpdateCookie()
    val lifetime = unknownOperationLifetimes.next()
    beforeBulkUpdateOnUnknownOperation(lifetime)
    lifetime.onTermination(RdPatchEngineStartBulkUpdateOnUnknownOperationClosure2(cookie, this))
    return lifetime
  }

  protected fun endBulkUpdateOnUnknownOperation() {
    unknownOperationLifetimes.terminateCurrent()
  }

  protected val unknownOperationInProgress: Boolean
    get() = !unknownOperationLifetimes.isTerminated

  private fun createBulkUpdateCookie(): BulkUpdateCookie {
    endBulkUpdateOnUnknownOperation()
    return BulkUpdateCookie(buildersStack)
  }

  // Pushes its own builder onto the shared stack while alive and pops it on dispose.
  internal class BulkUpdateCookie(private val buildersStack: ArrayDeque<PatchBuilder>) : Disposable {
    companion object {
      private val CHUNK_MASKS = intArrayOf(117, 35, 50, 80, 33, 70, 89)

      private val packedStrings: Array<String?> = arrayOfNulls<String>(2).also {
        unpackStrings(it, 0, "", 13, 117, CHUNK_MASKS)
      }

      private val decodedStrings = arrayOfNulls<String>(2)

      private val STRING_SEEDS = intArrayOf(
        26, 196, 37, 247, 165, 180, 90, 229, 218, 170,
        178, 10, 72, 108, 7, 198, 195, 112, 113, 209,
        30, 107, 55, 45, 83, 162, 133, 97, 109, 153,
        225, 173, 88, 253, 130, 15, 76, 236, 245, 70,
        187, 255, 96, 138, 29, 105, 199, 12, 23, 118,
        226, 223, 104, 28, 61, 191, 78, 89, 171, 53,
        234, 246, 217, 44, 231, 63, 212, 60, 121, 115,
        34, 101, 81, 114, 202, 73, 24, 215, 65, 94,
        127, 184, 174, 75, 57, 235, 82, 151, 200, 194,
        2, 0, 155, 64, 224, 197, 227, 188, 125, 192,
        20, 16, 181, 244, 46, 106, 3, 152, 41, 47,
        22, 52, 21, 59, 232, 38, 135, 119, 163, 172,
        56, 139, 145, 137, 148, 241, 116, 143, 43, 8,
        214, 31, 39, 149, 35, 80, 230, 62, 228, 186,
        248, 220, 123, 182, 87, 177, 129, 144, 206, 154,
        120, 205, 134, 67, 201, 18, 136, 147, 222, 179,
        48, 124, 237, 213, 252, 25, 208, 122, 42, 14,
        98, 91, 50, 92, 146, 157, 211, 110, 207, 243,
        33, 160, 99, 141, 9, 36, 204, 238, 254, 189,
        71, 176, 203, 219, 132, 102, 4, 69, 249, 77,
        221, 210, 117, 128, 142, 54, 27, 32, 66, 93,
        216, 183, 233, 6, 164, 131, 111, 159, 58, 11,
        150, 166, 185, 5, 175, 95, 1, 140, 161, 51,
        100, 242, 40, 190, 193, 74, 250, 156, 169, 167,
        168, 85, 158, 49, 251, 126, 103, 13, 86, 239,
        240, 84, 68, 79, 17, 19
      )

      private fun decodeString(slotKey: Int, seedKey: Int, salt: Int): String =
        decodeEntry(packedStrings, decodedStrings, STRING_SEEDS, (slotKey xor salt xor 0xfffff908.toInt()) and 0xffff, seedKey xor salt)
    }

    val builder = PatchBuilder()

    init {
      if (buildersStack.peek()?.build() != null) {
        LOG.error(decodeString(-1608491040 - -10807, -1608491040 - -(-32200).toChar().code, 59018754093854L.toInt()))
        buildersStack.removeFirst()
      }
      buildersStack.addFirst(builder)
    }

    override fun dispose() {
      LOG.assertTrue(buildersStack.peek() == builder)
      buildersStack.removeFirst()
    }
  }
}

// Splits length-prefixed chunks out of the packed data and unmasks each one into the target table.
private fun unpackStrings(target: Array<String?>, from: Int, data: String, firstLength: Int, key: Int, masks: IntArray): Int {
  var slot = from
  var start = -1
  var length = firstLength
  while (true) {
    start++
    target[slot++] = decodeChunk(data.substring(start, start + length), key, masks)
    start += length
    if (start >= data.length) return slot
    length = data[start].code
  }
}

private fun decodeChunk(chunk: String, key: Int, masks: IntArray): String {
  val chars = chunk.toCharArray()
  var index = 0
  do {
    chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
    index++
  } while (index < chars.size)
  return String(chars).intern()
}

// Decodes a table entry on first use and caches the result.
private fun decodeEntry(packed: Array<String?>, cache: Array<String?>, seeds: IntArray, slot: Int, key: Int): String {
  cache[slot]?.let { return it }
  val chars = packed[slot]!!.toCharArray()
  val seed = seeds[chars[0].code and 0xff]
  var even = (key and 0xff) - seed
  if (even < 0) {
    even += 256
  }
  var odd = ((key and 0xffff) ushr 8) - seed
  if (odd < 0) {
    odd += 256
  }
  for (pos in chars.indices) {
    if (pos % 2 == 0) {
      chars[pos] = (chars[pos].code xor even).toChar()
      even = (((even ushr 3) or (even shl 5)) xor chars[pos].code) and 0xff
    } else {
      chars[pos] = (chars[pos].code xor odd).toChar()
      odd = (((odd ushr 3) or (odd shl 5)) xor chars[pos].code) and 0xff
    }
  }
  val result = String(chars).intern()
  cache[slot] = result
  return result
}
