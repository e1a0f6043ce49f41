package com.jetbrains.rd.platform.codeWithMe.lux

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.model.LxCacheableImage
import com.jetbrains.rd.ide.model.LxCachedImage
import com.jetbrains.rd.ide.model.LxNonCacheableImage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.awt.image.BufferedImage
import kotlin.random.Random

class LuxImageCacheTest {
  private fun image(w: Int, h: Int, rgb: (Int, Int) -> Int) =
    BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).also { for (x in 0 until w) for (y in 0 until h) it.setRGB(x, y, rgb(x, y)) }

  @Test
  fun `an image cached once is sent by its id and the frontend draws it from its cache`() {
    val backend = LuxImageCache.Backend()
    val frontend = LuxImageCache.Frontend()
    val img = image(8, 6) { x, y -> if ((x + y) % 2 == 0) 0xff0000 else 0x0000ff }

    // Caches the region from (2,1), 4 wide and 3 high. The first send carries the pixels together
    // with an id.
    val first = backend.cache(img, Color.WHITE, 2, 1, 4, 3) as LxCacheableImage
    val drawn = frontend.getCachedImage(first)!!
    assertEquals(4, drawn.width)
    // The drawn image starts at the region's corner: its (0,0) is the source's (2,1).
    assertEquals(img.getRGB(2, 1), drawn.getRGB(0, 0))
    assertEquals(img.getRGB(3, 1), drawn.getRGB(1, 0))

    // The same region sent again goes out as only the id, and the frontend returns the very image
    // it stored.
    val again = backend.cache(img, Color.WHITE, 2, 1, 4, 3) as LxCachedImage
    assertEquals(first.id, again.id)
    assertSame(drawn, frontend.getCachedImage(again))
  }

  @Test
  fun `large images are not cached and evicted ids leave the frontend`() {
    val backend = LuxImageCache.Backend()
    val frontend = LuxImageCache.Frontend()
    val removed = mutableListOf<Int>()
    // The removal listener passes evicted ids on to the frontend, as a session would.
    backend.onItemsRemoved { removed += it; frontend.removeAll(it) }
    val random = Random(1)
    // Seeded random noise across 1024×1024 pixels gives an image that is sent uncached.
    val noise = image(1024, 1024) { _, _ -> random.nextInt(0x1000000) }
    assertTrue(backend.cache(noise, null, 0, 0, 1024, 1024) is LxNonCacheableImage)

    val small = backend.cache(image(2, 2) { _, _ -> 0x00ff00 }, null, 0, 0, 2, 2) as LxCacheableImage
    frontend.getCachedImage(small)
    // Clearing the backend reports every cached id as removed.
    backend.clear()
    assertEquals(listOf(small.id), removed)
    assertNull(frontend.getCachedImage(LxCachedImage(small.id)))
  }

  @Test
  fun `with the content check on, a cached image whose content changed under its id is reported`() {
    val warnings = mutableListOf<String>()
    val sink = Logger.sink
    Logger.sink = { if (it.startsWith("WARN")) warnings += it }
    // Set before the backend is created and cleared in finally, so other tests run without the
    // check.
    System.setProperty("lux.image.cache.check", "true")
    try {
      val backend = LuxImageCache.Backend()
      val img = image(2, 2) { _, _ -> 0x00ff00 }
      repeat(2) { backend.cache(img, null, 0, 0, 2, 2) }
      assertTrue(warnings.isEmpty())
      // The content changes under the same image. It still goes out by id, and the check logs
      // exactly one warning.
      img.setRGB(0, 0, 0xff0000)
      assertTrue(backend.cache(img, null, 0, 0, 2, 2) is LxCachedImage)
      assertEquals(1, warnings.size)
    } finally {
      System.clearProperty("lux.image.cache.check")
      Logger.sink = sink
    }
  }
}
