package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.ui.GraphicsConfig
import java.awt.AlphaComposite
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

class BeStyleRendererGetNewInstancePanelClosure internal constructor(private val opacity: Float?, layout: MigLayout) : JPanel(layout) {

    // Only the children are painted translucently; an opacity of 1 or 0 falls back to the normal painting.
    override fun paint(graphics: Graphics) {
        if (opacity == 1.0f || opacity == 0.0f) {
            super.paint(graphics)
            return
        }
        val config = GraphicsConfig(graphics)
        val graphics2D = graphics as Graphics2D
        graphics2D.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity!!)
        super.paintChildren(graphics2D)
        config.restore()
    }
}
