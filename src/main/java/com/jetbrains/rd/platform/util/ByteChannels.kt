package com.jetbrains.rd.platform.util

import java.nio.ByteBuffer
import java.nio.channels.ByteChannel

/** Reads until [buffer] is full; false when the channel reaches its end of stream first. */
fun ByteChannel.readAll(buffer: ByteBuffer): Boolean {
  while (buffer.hasRemaining()) {
    // A read of 0 bytes just loops again. Only end of stream stops early.
    if (read(buffer) < 0) return false
  }
  return true
}

/** Writes all of [buffer]; false when the channel takes no more. */
fun ByteChannel.writeAll(buffer: ByteBuffer): Boolean {
  while (buffer.hasRemaining()) {
    // Zero-byte writes retry. Only a negative count ends the loop.
    if (write(buffer) < 0) return false
  }
  return true
}
