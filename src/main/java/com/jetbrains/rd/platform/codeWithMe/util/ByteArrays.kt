package com.jetbrains.rd.platform.codeWithMe.util

/** The [size] lowest bytes of this value, big-endian (as [java.nio.ByteBuffer] writes an Int when size is 4). */
fun Int.toByteArray(size: Int): ByteArray = ByteArray(size) { i -> (this shr (8 * (size - 1 - i))).toByte() }
