package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxImageContent
import com.jetbrains.rd.platform.codeWithMe.lux.LuxImageCache.BackendInternalStatCollector.ImageData
import java.awt.Color
import java.awt.Image
import java.util.function.Function

// The closures of LuxImageCache.Backend and its stat collector.
internal class LuxImageCacheBackendOnItemsRemovedClosure(private val handler: (List<Int>) -> Unit) : (List<Int>) -> Unit {
  override fun invoke(ids: List<Int>) = handler(ids)
}

internal class LuxImageCacheBackendCacheClosure(
  private val img: Image, private val bgColor: Color?, private val sx: Int, private val sy: Int,
  private val width: Int, private val height: Int,
) : () -> LxImageContent {
  /**
   * Encoding happens only when this is invoked, not when the closure is made.
   */
  override fun invoke(): LxImageContent = toLxImageContent(img, bgColor, sx, sy, width, height)
}

/** `sortedBy { it.sentCount }` of the stats dump. */
internal class LuxImageCacheBackendInternalStatCollectorDumpBatchInlinedSortedByClosure<T> : Comparator<T> {
  /**
   * Sorts ascending by sentCount. The casts hold only when the compared items are ImageData.
   */
  override fun compare(a: T, b: T): Int = compareValues((a as ImageData).sentCount, (b as ImageData).sentCount)
}

internal class LuxImageCacheBackendInternalStatCollectorUpdateSeenClosure(
  private val img: Image, private val imageContent: LxImageContent,
) : Function<ImageKey, ImageData> {
  /**
   * The key itself is not used; each call makes a new entry from the image and its content.
   */
  override fun apply(key: ImageKey): ImageData = ImageData(img, imageContent)
}

/** An image seen by the stat collector, by the hash of its content. */
internal data class ImageKey(val contentHash: Long)
