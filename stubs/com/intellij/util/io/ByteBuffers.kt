// Stand-in for the IDE's ByteBuffer helpers.
package com.intellij.util.io

import java.nio.ByteBuffer

/** A copy of the buffer's remaining bytes; the buffer's position is left as it is. */
fun ByteBuffer.toByteArray(): ByteArray {
  val bytes = ByteArray(remaining())
  duplicate().get(bytes)
  return bytes
}
