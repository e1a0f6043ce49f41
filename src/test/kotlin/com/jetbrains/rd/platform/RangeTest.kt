package com.jetbrains.rd.platform

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RangeTest {
  @Test
  fun `normalized and valid ranges`() {
    assertTrue(Range(1, 5).isNormalized())
    assertTrue(Range(2, 2).isNormalized())
    // A reversed range is not normalized but is still valid, because validity does not need start
    // ≤ end.
    assertFalse(Range(5, 1).isNormalized())
    assertTrue(Range(5, 1).isValid())
    assertFalse(Range.invalidRange.isValid())
    // Negative bounds are what make a range invalid, as with invalidRange.
    assertFalse(Range(-1, -1).isValid())
  }

  @Test
  fun `equality, hash, shift and text`() {
    assertEquals(Range(1, 5), Range(1, 5))
    assertNotEquals(Range(1, 5), Range(1, 6))
    assertNotEquals(Range(0, 5), Range(1, 5))
    // A range never equals its own toString text.
    assertFalse(Range(1, 5).equals("Range(start=1, end=5)"))
    assertEquals(Range(1, 5).hashCode(), Range(1, 5).hashCode())
    // The hash is start * 31 + end: 1 * 31 + 5 = 36.
    assertEquals(1 * 31 + 5, Range(1, 5).hashCode())
    assertEquals(Range(4, 8), Range(1, 5).shift(3))
    assertEquals("Range(start=1, end=5)", Range(1, 5).toString())
  }
}
