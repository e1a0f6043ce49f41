package com.jetbrains.rdserver.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendProtocolMarkupModelExtensionHandler
import java.awt.event.MouseEvent
import javax.swing.JPanel

/** A client's click on a gutter mark runs on the host, as a click on the mark in the host's editor. */
class BackendLineMarkerMarkupModelExtensionHandler : BackendProtocolMarkupModelExtensionHandler {
  override fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor) {
    // Each action that the client puts into the model is handled on the host while the lifetime
    // lives.
    contributor.protocolMarkupModel.lineMarkerActions.advise(lifetime, BackendLineMarkerMarkupModelExtensionHandlerConsume1(contributor, this))
  }

  /** A click in the gutter's area of [position]: the line marker area for marks at the left, else the icon area. */
  fun createMouseEvent(position: LineMarkerRendererEx.Position, gutter: EditorGutterComponentEx?): MouseEvent {
    // Without a gutter the click lands at x 0.
    val x = if (position == LineMarkerRendererEx.Position.LEFT) gutter?.lineMarkerAreaOffset else gutter?.iconAreaOffset
    // A single released left click with no modifiers at y 0; a plain panel is the source when
    // there is no gutter.
    return MouseEvent(gutter ?: JPanel(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x ?: 0, 0, 1, false, MouseEvent.BUTTON1)
  }
}
