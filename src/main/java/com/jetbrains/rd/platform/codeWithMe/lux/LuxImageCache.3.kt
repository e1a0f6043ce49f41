package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCacheableImage
import com.jetbrains.rd.ide.model.LxCachedImage
import com.jetbrains.rd.ide.model.LxImage
import com.jetbrains.rd.ide.model.LxNonCacheableImage
import com.jetbrains.rd.platform.codeWithMe.util.SizeBoundedLRUCache
import java.awt.Color
import java.awt.Image

class LuxImageCache {
  class Frontend

  class Backend {
    //50Mb now
    private val cache = SizeBoundedLRUCache<Int>(50 * 1024 * 1024)

    private val statsCollector = BackendInternalStatCollector()

    fun onItemsRemoved(handler: (List<Int>) -> Unit) {
      cache.addListener(LuxImageCacheBackendOnItemsRemovedClosure(handler))
    }

    fun cache(img: Image, bgColor: Color?, sx: Int, sy: Int, width: Int, height: Int): LxImage {
      val imageId = createImageId(img, bgColor, sx, sy, width, height)
      if (imageId in cache) {
        statsCollector.fireUsedCache(imageId, img, LuxImageCacheBackendCacheClosure(img, bgColor, sx, sy, width, height))
        return LxCachedImage(imageId)
      }
      val imageContent = toLxImageContent(img, bgColor, sx, sy, width, height)
      val imageSize = imageContent.imageContentSize

      if (shouldCacheImage(img, imageSize)) {
        cache.putOrUpdate(imageId, imageSize)
        statsCollector.fireCached(imageId, imageContent, img)
        return LxCacheableImage(imageId, imageContent)
      } else {
        statsCollector.fireNonCached(imageContent, img)
        return LxNonCacheableImage(imageContent)
      }
    }

    // 2 Mb
    private fun shouldCacheImage(img: Image, imageSize: Int): Boolean = imageSize <= 2 * 1024 * 1024

    private fun createImageId(img: Image, bgColor: Color?, sx: Int, sy: Int, width: Int, height: Int): Int {
      var result = img.hashCode()
      result = 31 * result + (bgColor?.hashCode() ?: 0)
      result = 31 * result + sx
      result = 31 * result + sy
      result = 31 * result + width
      result = 31 * result + height
      return result
    }
      fun clear() {
      statsCollector.dumpCacheStats()
      statsCollector.clear()
      cache.forceClearCache()
    }
  }

}
