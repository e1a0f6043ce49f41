package com.jetbrains.rdserver.ui.converters

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GridSpanTest {
  @Test
  fun `a cell spans up to the next set cell or the row's end, a non-positive size is marked`() {
    val row = listOf("a", null, null, "b", null)
    // A cell spans from itself to just before the next set cell: index 0 gives 3, index 1 gives 2,
    // and index 3 reaches the row's end with 2.
    assertEquals(listOf(3, 2, 1, 2, 1), row.indices.map { getSpan(it, row, row.size) })
    assertEquals(listOf("*", "*", ""), listOf(-1, 0, 2).map { nonPositiveMarker(it).toString() })
  }
}
