package com.jetbrains.rd.ide.model

// The image values the host's LUX rendering sends to the client: an id the client has cached, content to cache
// under an id, or content to show once.
abstract class LxImage

class LxCachedImage(val id: Int) : LxImage()

/**
 * Shows content and caches it under id for later LxCachedImage values.
 */
class LxCacheableImage(val id: Int, val content: LxImageContent) : LxImage()

class LxNonCacheableImage(val content: LxImageContent) : LxImage()

abstract class LxImageContent

/**
 * Arrays compare by identity, so equality and the hash go by the bytes.
 */
class LxPngImageContent(val bytes: ByteArray) : LxImageContent() {
  override fun equals(other: Any?): Boolean = other is LxPngImageContent && bytes.contentEquals(other.bytes)
  override fun hashCode(): Int = bytes.contentHashCode()
}
