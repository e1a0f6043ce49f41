package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

fun getRemoteSession(): RemoteAppSession = getRemoteSessionOrNull()!!

fun getRemoteSessionOrNull(): RemoteAppSession? {
  val session = ClientSessionsManager.getAppSession()
  if (!isNotRemote()) {
    return session as RemoteAppSession?
  }
  if (session !is RemoteAppSession) {
    return null
  }
  return session
}

fun Project.getRemoteSessionOrNull(): RemoteProjectSession? = ClientSessionsManager.getProjectSession(this) as RemoteProjectSession?

fun Project.forEachRemoteClient(includeController: Boolean, action: (RemoteProjectSession) -> Unit) {
  val notRemote = !getRemoteMode()
  ClientSessionsManager.getProjectSessions(this, if (includeController) ClientKind.REMOTE else ClientKind.GUEST).forEach { remoteProjectSession ->
    val id = remoteProjectSession.clientId
    val service = if (notRemote) ClientId.cachedService else null
    if (service == null) {
      runCatching { action(remoteProjectSession as RemoteProjectSession) }.getOrLogException(logger<ClientSessionsManager>())
    }
    else {
      val validClientId = service.isValid(id).let { isValid ->
        if (!isValid) {
          with(ClientId.clientIdLogger) {
            if (notRemote && isTraceEnabled) {
              trace(decodeString(90632158, 90619929, 90606573) + id + decodeString(90632157, 90623962, 90606573) + Throwable().fillInStackTrace())
            }
          }
          null
        }
        else {
          id?.value
        }
      }
      val capturedValue = service.clientIdValue
      try {
        service.clientIdValue = validClientId
        runCatching { action(remoteProjectSession as RemoteProjectSession) }.getOrLogException(logger<ClientSessionsManager>())
      } finally {
        service.clientIdValue = capturedValue
      }
    }
  }
}

fun forEachRemoteClient(includeController: Boolean, action: (RemoteAppSession) -> Unit) {
  val remote = getRemoteMode()
  ClientSessionsManager.getAppSessions(if (includeController) ClientKind.REMOTE else ClientKind.GUEST).forEach { remoteAppSession ->
    val id = remoteAppSession.clientId
    val service = if (!remote) ClientId.cachedService else null
    if (service == null) {
      runCatching { action(remoteAppSession as RemoteAppSession) }.getOrLogException(logger<ClientSessionsManager>())
    }
    else {
      val validClientId = service.isValid(id).let { isValid ->
        if (!isValid) {
          with(ClientId.clientIdLogger) {
            if (!remote && isTraceEnabled) {
              trace(decodeString(-1315351375, -1315370083, -1315360628) + id + decodeString(-1315351370, -1315367726, -1315360628) + Throwable().fillInStackTrace())
            }
          }
          null
        }
        else {
          id?.value
        }
      }
      val capturedValue = service.clientIdValue
      try {
        service.clientIdValue = validClientId
        runCatching { action(remoteAppSession as RemoteAppSession) }.getOrLogException(logger<ClientSessionsManager>())
      } finally {
        service.clientIdValue = capturedValue
      }
    }
  }
}

private var remoteMode: Boolean = false

fun setRemoteMode(value: Boolean) {
  remoteMode = value
}
fun getRemoteMode(): Boolean = remoteMode
fun isNotRemote() = !getRemoteMode()

// Per-position masks applied while unpacking the string table
private val stringMasks = intArrayOf(82, 106, 34, 88, 56, 39, 67)

private val encodedStrings = unpackStrings()
private val decodedStrings = arrayOfNulls<String>(14)
private val decodeKeys = intArrayOf(
  0x6b, 0x17, 0x3a, 0x6a, 0x76, 0xe7, 0x71, 0x12, 0xa5, 0x13, 0x45, 0x55, 0x20, 0xfa, 0x75, 0xcc, 0xac, 0x8d, 0x10, 0xfd,
  0xa9, 0x86, 0x07, 0x9a, 0x0d, 0x8e, 0x29, 0xcf, 0xd6, 0xf2, 0x35, 0x41, 0x8f, 0x91, 0x11, 0x80, 0xfc, 0x6e, 0xf8, 0x01,
  0xdc, 0x36, 0x62, 0x5d, 0xb2, 0x1e, 0x21, 0x40, 0x69, 0xc7, 0xc2, 0x6f, 0xb5, 0xc3, 0xae, 0x57, 0x47, 0xed, 0xe2, 0x02,
  0x73, 0x46, 0xb7, 0x04, 0xad, 0x18, 0x4b, 0x5f, 0x39, 0x96, 0xc8, 0x61, 0x68, 0x60, 0x6c, 0xc6, 0x7d, 0x72, 0x53, 0xe1,
  0xde, 0x34, 0xa7, 0xa6, 0xe0, 0xf5, 0x33, 0x3e, 0xd1, 0xd3, 0x70, 0x2b, 0x5e, 0x63, 0xeb, 0x3b, 0xa4, 0x49, 0xc9, 0x43,
  0x0a, 0x9d, 0xee, 0x88, 0x93, 0x5c, 0x64, 0x1f, 0x2c, 0x03, 0xe6, 0xe9, 0x81, 0x5a, 0x0e, 0x2e, 0x9b, 0x44, 0xa2, 0x32,
  0xa1, 0x24, 0xbd, 0x90, 0xff, 0x8a, 0xc1, 0x2f, 0xb9, 0x65, 0xa0, 0x66, 0x54, 0x85, 0xf4, 0x22, 0x28, 0x7e, 0x95, 0xdb,
  0x9c, 0x7f, 0xb1, 0x94, 0xf0, 0xaa, 0xf7, 0xd9, 0xdf, 0xdd, 0x83, 0xd5, 0x84, 0x4c, 0x19, 0x4a, 0x59, 0x7b, 0xec, 0x3c,
  0x98, 0xc4, 0xd2, 0x4e, 0x23, 0x1a, 0xb8, 0x9e, 0x0c, 0x52, 0x7a, 0xe5, 0xe3, 0x0f, 0xe4, 0xc0, 0xaf, 0xc5, 0xd8, 0xcb,
  0x77, 0x9f, 0xa3, 0xf9, 0x4d, 0x5b, 0xca, 0x05, 0x42, 0x1d, 0x14, 0xfe, 0xf3, 0x56, 0xd0, 0x51, 0x8c, 0x3d, 0xd4, 0xea,
  0x89, 0xd7, 0x4f, 0x37, 0x0b, 0xcd, 0xef, 0x00, 0x15, 0x06, 0xab, 0x31, 0x48, 0xbf, 0x97, 0x74, 0xf1, 0x7c, 0x27, 0xb3,
  0x50, 0x2a, 0xa8, 0x38, 0xbb, 0xce, 0xba, 0x82, 0x79, 0x78, 0x1b, 0xb4, 0xfb, 0xda, 0x08, 0x8b, 0x6d, 0x25, 0x92, 0xb0,
  0x3f, 0x58, 0xbe, 0xbc, 0x1c, 0x26, 0x30, 0x87, 0x67, 0x99, 0xb6, 0xe8, 0x2d, 0xf6, 0x09, 0x16,
)

// Splits each blob into length-prefixed chunks and unmasks every chunk with the blob's key
private fun unpackStrings(): Array<String?> {
  val strings = arrayOfNulls<String>(14)
  var count = 0
  for ((blob, firstLength, key) in listOf(Triple("G\u007f7M-2", 6, 56), Triple("\u000f7\u007f\u0005ez\u001e\u000f7\u007f\u0005ez\u001e\u000f7\u007f\u0005ez\u001e\u000f7\u0001\u000f\u0001\u000f\u0001\u000f\u0011@\u00f6\u0008w\u00d7\u0098E\u00bf\u007f\u00a9\u00c6\u00b3\u00a0\u00f16\u00dc\u0090\u0017\u00e3\u0086+\u00f7\u00c2\u00b3\u00e0\u0096\u000b-\u0095\u00ea\u000dK\u00b3\u001e1g\u0093\u007f\u00c8w\u0008\u0001\u000f\u0001\u000f\u0001\u000f\u0001\u000f\u0011w2\u00ee\u00ef\u000b\u008b\u00de\u00dd\u000c\u00e5\u00a8:m\u00c0\u008f\u00fa\u00a7\u0017\u00911e\u0001\u000bm\u00d9M,Vq\u0085\u0091\u00a6 \u00a3C\u00d0\u00dd\u0089\u0001\u00a91\u0001\u000f", 23, 112))) {
    var length = firstLength
    var pos = 0
    while (true) {
      val chars = blob.substring(pos, pos + length).toCharArray()
      var j = 0
      do {
        chars[j] = (chars[j].code xor (key xor stringMasks[j % 7])).toChar()
        j++
      } while (j < chars.size)
      strings[count++] = String(chars).intern()
      pos += length
      if (pos >= blob.length) break
      length = blob[pos].code
      pos++
    }
  }
  return strings
}

// Decodes an entry of the string table once and caches the result
private fun decodeString(indexKey: Int, seedKey: Int, callKey: Int): String {
  val index = (indexKey xor callKey xor 0x6436) and 0xFFFF
  if (decodedStrings[index] == null) {
    val chars = encodedStrings[index]!!.toCharArray()
    val tableKey = decodeKeys[chars[0].code and 0xFF]
    val offset = tableKey
    val seed = seedKey xor callKey
    var evenKey = ((seed and 0xFF) - offset)
    if (evenKey < 0) evenKey += 0x100
    var oddKey = (((seed and 0xFFFF).ushr(8)) - offset)
    if (oddKey < 0) oddKey += 0x100

    for (pos in chars.indices) {
      if (pos % 2 == 0) {
        chars[pos] = (chars[pos].code xor evenKey).toChar()
        evenKey = ((evenKey.ushr(3) or (evenKey shl 5)) xor chars[pos].code) and 0xFF
      } else {
        chars[pos] = (chars[pos].code xor oddKey).toChar()
        oddKey = ((oddKey.ushr(3) or (oddKey shl 5)) xor chars[pos].code) and 0xFF
      }
    }
    decodedStrings[index] = String(chars).intern()
  }
  return decodedStrings[index]!!
}
