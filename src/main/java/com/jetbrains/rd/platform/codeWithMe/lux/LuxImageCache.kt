package com.jetbrains.rd.platform.codeWithMe.lux

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.ide.model.LxCacheableImage
import com.jetbrains.rd.ide.model.LxCachedImage
import com.jetbrains.rd.ide.model.LxImage
import com.jetbrains.rd.ide.model.LxImageContent
import com.jetbrains.rd.ide.model.LxNonCacheableImage
import java.awt.image.BufferedImage

class LuxImageCache {
  companion object {
    private const val CACHE_SIZE = 50 * 1024 * 1024
    private const val LARGE_IMAGE_THRESHOLD = 2 * 1024 * 1024
    private val logger = Logger.getInstance(LuxImageCache::class.java)
  }

  class Frontend {
    private val cache = mutableMapOf<Int, LxImageContent>() // `LinkedHashMap` with keys of type `Int`
    private val imageCache = ContainerUtil.createSoftValueMap<LxImageContent, BufferedImage>()

    fun getCachedImage(model: LxImage): BufferedImage? = when (model) {
      is LxCachedImage -> {
        when (val content = cache[model.id]) {
          null -> {
            logger.error("Image is missing in cache: ${model.id}")

            null
          }

          else -> {
            contentToImage(content, true)
          }
        }
      }

      is LxCacheableImage -> {
        cache[model.id] = model.content

        contentToImage(model.content, true)
      }

      is LxNonCacheableImage -> {
        contentToImage(model.content, false)
      }

      else -> {
        error("Unknown $model")
      }
    }

    private fun contentToImage(content: LxImageContent, withCache: Boolean): BufferedImage? {
      val cached = imageCache[content]
      if (cached != null) return cached

      val image = content.toImage()
      if (withCache) imageCache[content] = image

      return image
    }

    fun removeAll(keys: List<Int>) {
      for (key in keys) {
        val removed = cache.remove(key) ?: continue
        imageCache.remove(removed)
      }
    }
  }
}
