package com.jetbrains.rd.platform.codeWithMe.lux

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.LxImageContent
import com.jetbrains.rd.ide.model.LxPngImageContent
import java.awt.Image

class LuxImageCache {

  class BackendInternalStatCollector(
    private val isContentCheckEnabled: Boolean,
    private val lastCachedContentHashes: MutableMap<Int, Long>,
    private val seenImages: MutableMap<ImageKey, ImageData>
  ) {
    /**
     * Returns true only for powers of two greater than one.
     * It's used as a way to reduce the count of log messages printed, but repeat them again when the number grows.
     */
    private fun isPowerOfTwo(value: Int): Boolean {
      if (value > 1) {
        return (value and (value - 1)) == 0
      }
      else {
        return false
      }
    }

    fun fireCached(id: Int, imageContent: LxImageContent, img: Image) {
      val key = 115602755919137L
      if (logger.isDebugEnabled()) {
        val contentSize = getImageContentSize(imageContent)
        logger.debug(decodeString(-583785780 - 9686, 583785780 + (-24296).toChar().code, key.toInt()) + contentSize +
                     decodeString(-583785780 - 9685, 583785780 + 14106, key.toInt()) + img)
      }
      if (!isContentCheckEnabled) {
        return
      }
      val info = updateSeen(imageContent, img)
      info.sentCachedCount++
      if (isPowerOfTwo(info.sentCount)) {
        logger.info(decodeString(-583785780 - 9684, -583785780 - 13621, key.toInt()) + info, Throwable())
      }
      validateCachedContent(id, imageContent)
    }

    fun fireNonCached(imageContent: LxImageContent, img: Image) {
      val key = 76578326061130L
      if (logger.isDebugEnabled()) {
        val contentSize = getImageContentSize(imageContent)
        logger.debug(decodeString(-940820460 - -2429, -940820460 - 6073, key.toInt()) + contentSize +
                     decodeString(-940820460 - -2428, 940820460 - 2204, key.toInt()) + img)
      }
      if (!isContentCheckEnabled) {
        return
      }
      val info = updateSeen(imageContent, img)
      info.sentNonCachedCount++
      if (isPowerOfTwo(info.sentCount)) {
        logger.info(decodeString(-940820460 - -2435, 940820460 + 8234, key.toInt()) + info, Throwable())
      }
    }

    private fun validateCachedContent(id: Int, imageContent: LxImageContent) {
      val key = 131325636471207L
      val newHash = createImageContentHash(imageContent)
      val previousHash = lastCachedContentHashes.replace(id, newHash)
      if (previousHash == null) {
        return
      }
      if (previousHash == newHash) {
        return
      }
      logger.warn(decodeString(-1578607080 - -(-21917).toChar().code, -1578607080 - -(-14236).toChar().code, key.toInt()),
                  Throwable())
    }

    fun dumpCacheStats() {
      val key = 44495310538594L
      if (isContentCheckEnabled) {
        val all = ArrayList<ImageData>()
        val hasCache = ArrayList<ImageData>()
        val zeroSent = ArrayList<ImageData>()
        val oneOnly = ArrayList<ImageData>()
        for (data in seenImages.values) {
          val collection = when {
            data.sentCount == 1 && data.usedCachedCount == 0 -> zeroSent
            data.sentCount == 1 -> all
            data.usedCachedCount != 0 -> hasCache
            else -> oneOnly
          }
          collection.add(data)
        }
        logger.info(decodeString(-550625070 - 31253, 550625070 + (-31917).toChar().code, key.toInt()))
        dumpBatch(decodeString(-550625070 - 31254, -550625070 + -(-26006).toChar().code, key.toInt()), all)
        dumpBatch(decodeString(-550625070 - 31279, -550625070 - 24473, key.toInt()), hasCache)
        dumpBatch(decodeString(-550625070 - 31280, 550625070 + 29327, key.toInt()), zeroSent)
        dumpBatch(decodeString(-550625070 - 31281, -550625070 - 20712, key.toInt()), oneOnly)
        logger.info(decodeString(-550625070 - 31282, -550625070 + -(-28487).toChar().code, key.toInt()))
      }
    }

    private fun dumpBatch(title: String, data: MutableList<ImageData>) {
      logger.info(title)
      for (info in data.sortedWith(LuxImageCacheBackendInternalStatCollectorDumpBatchInlinedSortedByClosure<ImageData>())) {
        logger.info("${info}")
      }
    }

    fun clear() {
      val key = 72874921302904L
      if (isContentCheckEnabled) {
        logger.info(decodeString(-2083750860 - 375, 2083750860 + 21691, key.toInt()))
      }
      seenImages.clear()
    }

    private fun updateSeen(imageContent: LxImageContent, img: Image): ImageData {
      val contentHash = createImageContentHash(imageContent)
      val key = ImageKey(contentHash)
      val info = seenImages.computeIfAbsent(key, LuxImageCacheBackendInternalStatCollectorUpdateSeenClosure(img, imageContent))
      return info
    }

    private fun createImageContentHash(imageContent: LxImageContent): Long {
      val imageContentHash = imageContent as LxPngImageContent
      val hash = imageContentHash.bytes.fold(0L) { acc, byte -> acc * 31 + byte }
      return hash
    }

    companion object {
      private val decodedStrings = arrayOfNulls<String>(6)
      private val encodedStrings = arrayOfNulls<String>(6)

      private fun passThrough(e: RuntimeException): RuntimeException {
        return e
      }
    }
  }

  companion object {
    private val logger: Logger = Logger.getInstance(LuxImageCache::class.java)
  }
}
