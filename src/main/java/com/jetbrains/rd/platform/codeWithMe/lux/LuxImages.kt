package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxImageContent
import com.jetbrains.rd.ide.model.LxPngImageContent
import java.awt.Color
import java.awt.Image
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The region (sx, sy, width, height) of [img] over [bgColor], as PNG content. */
fun toLxImageContent(img: Image, bgColor: Color?, sx: Int, sy: Int, width: Int, height: Int): LxImageContent {
  // ARGB, so parts the image does not cover stay transparent when bgColor is null.
  val region = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
  val g = region.createGraphics()
  try {
    // Copies the source rectangle from (sx, sy) to (sx + width, sy + height) onto (0, 0) at the
    // same scale.
    g.drawImage(img, 0, 0, width, height, sx, sy, sx + width, sy + height, bgColor, null)
  } finally {
    g.dispose()
  }
  val bytes = ByteArrayOutputStream()
  ImageIO.write(region, "png", bytes)
  return LxPngImageContent(bytes.toByteArray())
}

/**
 * The PNG byte count; any other kind of content throws.
 */
val LxImageContent.imageContentSize: Int
  get() = when (this) {
    is LxPngImageContent -> bytes.size
    else -> error("Unknown image content $this")
  }

/**
 * Throws when the bytes do not decode as an image.
 */
fun LxImageContent.toImage(): BufferedImage = when (this) {
  is LxPngImageContent -> ImageIO.read(ByteArrayInputStream(bytes)) ?: error("Not an image: ${bytes.size} bytes")
  else -> error("Unknown image content $this")
}
