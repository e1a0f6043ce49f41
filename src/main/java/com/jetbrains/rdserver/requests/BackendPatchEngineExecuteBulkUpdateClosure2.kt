package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.Editor
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.editors.synchronizer

private val encodedStrings: Array<String?> = run {
  val strings: Array<String?> = arrayOfNulls<String>(7)
  var count = 0
  unpackSegments("", 18, 61) { strings[count++] = it }
  unpackSegments("", 32, 95) { strings[count++] = it }
  strings
}

// A packed block is a chain of segments: the first one has a fixed length, each later one is preceded by a char holding its length.
private fun unpackSegments(packed: String, firstLength: Int, seed: Int, sink: (String) -> Unit) {
  val keys = intArrayOf(107, 67, 94, 37, 52, 119, 78)
  var length = firstLength
  var position = -1
  while (true) {
    position++
    val chars = packed.substring(position, position + length).toCharArray()
    var index = 0
    do {
      chars[index] = (chars[index].code xor (seed xor keys[index % 7])).toChar()
      index++
    } while (index < chars.size)
    sink(String(chars).intern())
    position += length
    if (position >= packed.length) {
      return
    }
    length = packed[position].code
  }
}

private val decodedStrings = arrayOfNulls<String>(7)

private fun decodeString(n: Int, key: Int, secret: Int): String {
  val index = n
    .xor(secret)
    .xor(0xffffda77.toInt())
    .and(65535)
  if (decodedStrings[index] == null) {
    val encoded = encodedStrings[index]!!.toCharArray()
    val magic = NumberStorage.numbers.getOrElse(encoded[0].code.and(255)) {
      195
    }
    val mixed = key xor secret
    var smallKey = mixed.and(255).minus(magic)
    if (smallKey < 0) {
      smallKey += 256
    }
    var k1 = (
      mixed
        .and(65535)
        .ushr(8)
        .minus(magic)
      )
    if (k1 < 0) {
      k1 += 256
    }
    for (i in encoded.indices) {
      if (i % 2 == 0) {
        encoded[i] = encoded[i].code.xor(smallKey).toChar()
        smallKey = (smallKey ushr 3 or (smallKey shl 5)).xor(encoded[i].code).and(255)
      } else {
        encoded[i] = encoded[i].code.xor(k1).toChar()
        k1 = (k1 ushr 3 or (k1 shl 5)).xor(encoded[i].code).and(255)
      }
    }
    decodedStrings[index] = String(encoded).intern()
  }
  return requireNotNull(decodedStrings[index])
}

// Offsets indexed by the low byte of a string's first char; index 255 falls back to 195.
private object NumberStorage {
  val numbers = arrayOf(
    247,
    65,
    132,
    44,
    237,
    200,
    135,
    39,
    46,
    229,
    201,
    212,
    197,
    24,
    232,
    41,
    226,
    9,
    191,
    75,
    36,
    2,
    122,
    28,
    20,
    69,
    58,
    230,
    185,
    244,
    235,
    148,
    108,
    119,
    83,
    127,
    32,
    61,
    117,
    66,
    206,
    4,
    137,
    94,
    48,
    221,
    81,
    224,
    63,
    208,
    245,
    146,
    250,
    27,
    112,
    243,
    8,
    210,
    149,
    38,
    40,
    102,
    89,
    93,
    74,
    100,
    163,
    176,
    162,
    180,
    161,
    84,
    125,
    128,
    253,
    169,
    54,
    47,
    85,
    87,
    204,
    155,
    166,
    225,
    126,
    179,
    105,
    56,
    192,
    73,
    26,
    22,
    255,
    165,
    67,
    101,
    5,
    11,
    139,
    3,
    246,
    248,
    227,
    76,
    181,
    187,
    140,
    153,
    64,
    53,
    220,
    240,
    172,
    150,
    18,
    1,
    142,
    79,
    0,
    156,
    251,
    131,
    80,
    90,
    170,
    219,
    222,
    17,
    19,
    177,
    77,
    239,
    216,
    43,
    173,
    107,
    198,
    118,
    189,
    207,
    223,
    110,
    236,
    35,
    123,
    62,
    241,
    72,
    7,
    50,
    25,
    106,
    238,
    217,
    213,
    183,
    91,
    60,
    114,
    16,
    171,
    13,
    141,
    252,
    151,
    199,
    104,
    115,
    37,
    133,
    182,
    215,
    145,
    30,
    51,
    120,
    49,
    99,
    12,
    160,
    78,
    168,
    234,
    70,
    59,
    31,
    175,
    42,
    34,
    136,
    52,
    159,
    154,
    23,
    68,
    228,
    194,
    15,
    10,
    88,
    103,
    211,
    144,
    45,
    33,
    186,
    92,
    231,
    209,
    138,
    71,
    129,
    196,
    157,
    158,
    109,
    21,
    254,
    202,
    242,
    97,
    184,
    57,
    164,
    113,
    174,
    190,
    152,
    205,
    134,
    233,
    188,
    193,
    55,
    111,
    167,
    203,
    130,
    82,
    124,
    214,
    86,
    249,
    218,
    98,
    96,
    95,
    178,
    143,
    6,
    121,
    14,
    116,
    147,
    29,
  )
}

internal class BackendPatchEngineExecuteBulkUpdateClosure2(
  private val editor: Editor,
  private val patchEngine: BackendPatchEngine,
  private val block: suspend () -> Unit,
) : suspend () -> Unit {

  override suspend fun invoke() {
    val seed = 4724279090933L
    val synchronizer = editor.synchronizer ?: error(
      decodeString(184939770 - 12408, 184939770 - 18719, seed.toInt()),
    )
    val textControl = synchronizer.textControlId
    val project = editor.project ?: error(
      decodeString(184939770 - 12407, 184939770 - 24122, seed.toInt()) + editor,
    )
    val projectSession = ClientSessionsManager.getProjectSession(project, patchEngine.session as ClientAppSession) as RemoteProjectSession

    val documentHost = BackendDocumentHost.getInstance(projectSession)
    val controlledDocumentSynchronizer = documentHost.tryGetSynchronizer(textControl.documentId) ?: error(
      decodeString(184939770 - 12409, 184939770 - 1000, seed.toInt()),
    )

    patchEngine.currentPatchBuilder!!.pushInitialSelectionHintAndEditorVersion(textControl, editor,
      synchronizer.version,
      controlledDocumentSynchronizer.version)

    block()

    if (BackendPatchEngine.logger.isTraceEnabled) {
      BackendPatchEngine.logger.trace(decodeString(184939770 - 12404, -184939770 - -18543, seed.toInt()))
    }

    BackendIdeGatewayHelper.getInstance().awaitAsyncModifications(project)

    if (BackendPatchEngine.logger.isTraceEnabled) {
      BackendPatchEngine.logger.trace(decodeString(184939770 - 12403, -184939770 - -24078, seed.toInt()))
    }
  }
}
