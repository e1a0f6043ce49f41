package com.jetbrains.rdserver.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.markup.LineMarkerRendererEx.Position
import com.jetbrains.rd.ide.model.LineMarkerPosition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LineMarkerModelCreatorTest {
  @Test
  fun `a gutter mark's position is sent as the same side`() {
    // Both lists must keep the same order; each side maps to the model entry of the same name.
    assertEquals(listOf(LineMarkerPosition.LEFT, LineMarkerPosition.RIGHT, LineMarkerPosition.CUSTOM),
                 listOf(Position.LEFT, Position.RIGHT, Position.CUSTOM).map { it.toModel() })
  }
}
