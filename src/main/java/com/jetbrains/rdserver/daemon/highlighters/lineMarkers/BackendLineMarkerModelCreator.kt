package com.jetbrains.rdserver.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.jetbrains.rd.ide.model.LineMarkerPosition

internal fun LineMarkerRendererEx.Position.toModel(): LineMarkerPosition {
    return when (this) {
        LineMarkerRendererEx.Position.LEFT -> LineMarkerPosition.LEFT
        LineMarkerRendererEx.Position.RIGHT -> LineMarkerPosition.RIGHT
        LineMarkerRendererEx.Position.CUSTOM -> LineMarkerPosition.CUSTOM
    }
}
