@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.awt.peer

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.lux.adaptor.LuxComponentAdapter
import java.awt.AWTEvent
import java.awt.BufferCapabilities
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.Insets
import java.awt.Point
import java.awt.Window
import java.awt.event.FocusEvent
import java.awt.event.PaintEvent
import java.awt.image.BufferedImage
import java.awt.image.ColorModel
import java.awt.image.VolatileImage
import java.awt.peer.ComponentPeer
import java.awt.peer.ContainerPeer
import sun.font.FontDesignMetrics

/** The peer of a host component streamed by LUX: the host shows nothing of it; its adapter streams it to the guest. */
interface LuxComponentPeer : ComponentPeer {
  val adapter: LuxComponentAdapter
}

/** A LUX container's peer: no native window; it lives until disposed, and then its adapter's lifetime ends. */
open class LuxContainerPeer(private val lifetime: LifetimeDefinition, protected val myAdapter: LuxComponentAdapter)
  : LuxComponentPeer, ContainerPeer {
  override val adapter: LuxComponentAdapter get() = myAdapter
  val window: Window get() = myAdapter.window

  fun repaint() = window.repaint()

  /**
   * Disposing the peer ends the lifetime it was made with.
   */
  override fun dispose() = lifetime.terminate()

  /**
   * There is no native window, so the calls below that show, paint, size, lay out or style it do
   * nothing.
   */
  override fun isObscured() = false
  override fun canDetermineObscurity() = false
  override fun setVisible(v: Boolean) {}
  override fun setEnabled(e: Boolean) {}
  override fun paint(g: Graphics?) {}
  override fun print(g: Graphics?) {}
  override fun setBounds(x: Int, y: Int, width: Int, height: Int, op: Int) {}
  override fun handleEvent(e: AWTEvent?) {}
  override fun coalescePaintEvent(e: PaintEvent?) {}
  /**
   * The window's own x and y stand for the peer's place on screen.
   */
  override fun getLocationOnScreen() = Point(window.x, window.y)
  /**
   * Zero sizes: the peer asks the layout for no room of its own.
   */
  override fun getPreferredSize() = Dimension()
  override fun getMinimumSize() = Dimension()
  override fun getColorModel(): ColorModel = ColorModel.getRGBdefault()
  /**
   * No Graphics to draw with on the host. Callers get null.
   */
  override fun getGraphics(): Graphics? = null
  /**
   * Metrics come from the font alone, with no native graphics behind them.
   */
  override fun getFontMetrics(font: Font): FontMetrics = FontDesignMetrics.getMetrics(font)
  override fun setForeground(c: Color?) {}
  override fun setBackground(c: Color?) {}
  override fun setFont(f: Font?) {}
  override fun updateCursorImmediately() {}
  /**
   * Refuses every focus request, even though it reports itself focusable.
   */
  override fun requestFocus(lightweightChild: Component?, temporary: Boolean, focusedWindowChangeAllowed: Boolean, time: Long,
                            cause: FocusEvent.Cause?) = false
  override fun isFocusable() = true
  /**
   * Offscreen images are plain ARGB buffers. Volatile images and back buffers are not offered.
   */
  override fun createImage(width: Int, height: Int): Image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
  override fun createVolatileImage(width: Int, height: Int): VolatileImage? = null
  override fun getGraphicsConfiguration(): GraphicsConfiguration? = window.graphicsConfiguration
  override fun handlesWheelScrolling() = false
  override fun createBuffers(numBuffers: Int, caps: BufferCapabilities?) {}
  override fun getBackBuffer(): Image? = null
  override fun flip(x1: Int, y1: Int, x2: Int, y2: Int, flipAction: BufferCapabilities.FlipContents?) {}
  override fun destroyBuffers() {}
  override fun reparent(newContainer: ContainerPeer?) {}
  override fun isReparentSupported() = false
  override fun layout() {}
  override fun applyShape(shape: sun.java2d.pipe.Region?) {}
  override fun setZOrder(above: ComponentPeer?) {}
  override fun updateGraphicsData(gc: GraphicsConfiguration?) = false
  override fun getInsets() = Insets(0, 0, 0, 0)
  override fun beginValidate() {}
  override fun endValidate() {}
  override fun beginLayout() {}
  override fun endLayout() {}
}
