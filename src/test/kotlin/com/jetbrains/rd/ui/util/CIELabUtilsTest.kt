package com.jetbrains.rd.ui.util

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Test

class CIELabUtilsTest {
  @Test
  fun `black, white and the primaries get their Lab values`() {
    // Channels go in as 0..1 and L comes out as 0..100, so white gives 100 with a and b at 0; the
    // primaries get a looser 0.1 tolerance.
    assertArrayEquals(floatArrayOf(0f, 0f, 0f), CIELabUtils.fromRGB(floatArrayOf(0f, 0f, 0f)), 0.05f)
    assertArrayEquals(floatArrayOf(100f, 0f, 0f), CIELabUtils.fromRGB(floatArrayOf(1f, 1f, 1f)), 0.05f)
    assertArrayEquals(floatArrayOf(53.24f, 80.09f, 67.20f), CIELabUtils.fromRGB(floatArrayOf(1f, 0f, 0f)), 0.1f)
    assertArrayEquals(floatArrayOf(87.73f, -86.18f, 83.18f), CIELabUtils.fromRGB(floatArrayOf(0f, 1f, 0f)), 0.1f)
    assertArrayEquals(floatArrayOf(32.30f, 79.19f, -107.86f), CIELabUtils.fromRGB(floatArrayOf(0f, 0f, 1f)), 0.1f)
  }

  @Test
  fun `any colour comes back through toRGB`() {
    // Covers a mid colour, a very dark one, a saturated one and white; each must come back within
    // 0.005 per channel.
    for (rgb in listOf(floatArrayOf(0.2f, 0.5f, 0.8f), floatArrayOf(0.02f, 0.03f, 0.01f), floatArrayOf(1f, 0.6f, 0f), floatArrayOf(1f, 1f, 1f))) {
      assertArrayEquals(rgb, CIELabUtils.toRGB(CIELabUtils.fromRGB(rgb)), 0.005f)
    }
  }
}
