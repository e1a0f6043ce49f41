package com.jetbrains.rdserver.vcs

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DiffEditorTabNameTest {
  @Test
  fun `a long diff tab name is cut to its first word, else shortened with an ellipsis`() {
    // 24 characters, kept whole.
    assertEquals("Main.kt (HEAD vs. local)", getDiffEditorTabName("Main.kt (HEAD vs. local)"))
    assertEquals("Changes", getDiffEditorTabName("Changes between feature-branch and main"))
    // A single word of 34 characters keeps its first 27 plus "...", 30 in all.
    assertEquals("ProjectConfigurationUtilsTe...", getDiffEditorTabName("ProjectConfigurationUtilsTestKt.kt"))
  }
}
