package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxImageContent
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionState
import java.awt.Image
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles

class LuxImageCache {

  class Backend {
    companion object {
      private fun siteException5(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = Linkage.cells.get(5)
        if (linkage == null)
          try { linkage = Linkage.keep(5, Linkage.site(siteHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = Linkage.keep(5, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw Linkage.pass(thrown)
        }
      }

      private fun siteStates6(first: Long, second: Long): Array<ConnectionState> {
        var linkage = Linkage.cells.get(6)
        if (linkage == null)
          try { linkage = Linkage.keep(6, Linkage.site(siteHandle(), MethodHandles.lookup(),
              "", statesType()), null) } catch (error: LinkageError) {
            linkage = Linkage.keep(6, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(first, second) as Array<ConnectionState>
        } catch (thrown: Throwable) {
          throw Linkage.pass(thrown)
        }
      }

      private fun siteException7(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = Linkage.cells.get(7)
        if (linkage == null)
          try { linkage = Linkage.keep(7, Linkage.site(siteHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = Linkage.keep(7, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw Linkage.pass(thrown)
        }
      }

      private fun siteException8(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = Linkage.cells.get(8)
        if (linkage == null)
          try { linkage = Linkage.keep(8, Linkage.site(siteHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = Linkage.keep(8, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw Linkage.pass(thrown)
        }
      }

      private fun siteStates9(first: Long, second: Long): Array<ConnectionState> {
        var linkage = Linkage.cells.get(9)
        if (linkage == null)
          try { linkage = Linkage.keep(9, Linkage.site(siteHandle(), MethodHandles.lookup(),
              "", statesType()), null) } catch (error: LinkageError) {
            linkage = Linkage.keep(9, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(first, second) as Array<ConnectionState>
        } catch (thrown: Throwable) {
          throw Linkage.pass(thrown)
        }
      }

      private fun siteException10(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = Linkage.cells.get(10)
        if (linkage == null)
          try { linkage = Linkage.keep(10, Linkage.site(siteHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = Linkage.keep(10, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw Linkage.pass(thrown)
        }
      }
    }
  }

  class BackendInternalStatCollector {
    private val isContentCheckEnabled: Boolean
    private val lastCachedContentHashes: MutableMap<Int, Long>
    private val seenImages: MutableMap<ImageKey, ImageData>

    init {
      val l = 37282916592170L
      isContentCheckEnabled = java.lang.Boolean.parseBoolean(invokeStringSite(
          decodeString(-1694528517, 1694501518, l.toInt()),
          decodeString(-1694528518, -1694528595, l.toInt()),
          -1637554163478290000L, l))
      lastCachedContentHashes = LinkedHashMap()
      seenImages = LinkedHashMap()
    }

    fun fireUsedCache(id: Int, img: Image, imageContentProvider: () -> LxImageContent) {
      val l = 95244810873457L
      val states = invokeStatesSite(7566381273766192666L, l)
      // A non-null state array skips the provider and hands this collector on as the content
      val provided: Any = if (states != null) {
        this
      } else {
        if (!isContentCheckEnabled) return
        try {
          imageContentProvider()
        } catch (thrown: RuntimeException) {
          throw rethrowRuntime(thrown, 7566591902207433395L, l)
        }
      }
      val imageContent = provided as LxImageContent
      val data = updateSeen(imageContent, img)
      ++data.usedCachedCount
      validateCachedContent(id, imageContent)
    }

    companion object {
      private val strings: Array<String?>
      private val stringCache: Array<String?>

      // Decodes the masked string table, chunk by chunk, from two sources
      init {
        val decoded = arrayOfNulls<String>(25)
        var count = 0
        var source = ""
        var sourceLength = "".length
        var partLength = '\u0015'.code
        var position = -1
        outer@ while (true) {
          var key = 84
          position++
          var part = source.substring(position, position + partLength)
          var firstSource = true
          while (true) {
            val chars = part.toCharArray()
            var index = 0
            do {
              val mask = when (index % 7) {
                0 -> 72
                1 -> 99
                2 -> 6
                3 -> 90
                4 -> 125
                5 -> 19
                else -> 7
              }
              chars[index] = (chars[index].code xor (key xor mask)).toChar()
              index++
            } while (index < chars.size)
            decoded[count++] = String(chars).intern()
            position += partLength
            if (position < sourceLength) {
              partLength = source[position].code
              if (firstSource) continue@outer
            } else if (firstSource) {
              source = ""
              sourceLength = "".length
              partLength = 'Q'.code
              position = -1
            } else {
              break@outer
            }
            key = 46
            position++
            part = source.substring(position, position + partLength)
            firstSource = false
          }
        }
        strings = decoded
        stringCache = arrayOfNulls(25)
      }
    }
  }
}
