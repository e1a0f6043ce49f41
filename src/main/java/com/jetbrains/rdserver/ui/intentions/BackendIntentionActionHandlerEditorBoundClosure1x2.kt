package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.ide.model.popups.IRdPopupMenuModel
import com.jetbrains.ide.model.popups.RdEmptyPopupMenuModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteProjectSession
import kotlinx.coroutines.CoroutineScope

internal class BackendIntentionActionHandlerEditorBoundClosure1x2(
  private val file: PsiFile?,
  private val editor: Editor,
  private val info: ShowIntentionsPass.IntentionsInfo,
  private val session: RemoteProjectSession,
  private val sessionLifetime: Lifetime,
) : suspend (CoroutineScope) -> IRdPopupMenuModel {

  override suspend fun invoke(scope: CoroutineScope): IRdPopupMenuModel {
    if (file == null) {
      LOG.trace { decode(-1691589420 - 47962, 1691589420 + 32332, STRING_KEY.toInt()) }
      return RdEmptyPopupMenuModel(emptyList())
    }

    ShowIntentionsPass.getActionsToShowSync(editor, file, info)

    info.intentionsToShow.removeAll(info.intentionsToShow.filterNotTo(LinkedHashSet()) {
      BackendIntentionActionFilter.acceptIntention(it.action)
    })
    info.errorFixesToShow.removeAll(info.errorFixesToShow.filterNotTo(LinkedHashSet()) {
      BackendIntentionActionFilter.acceptErrorFix(it.action)
    })
    info.inspectionFixesToShow.removeAll(info.inspectionFixesToShow.filterNotTo(LinkedHashSet()) {
      BackendIntentionActionFilter.acceptInspection(it.action)
    })
    info.notificationActionsToShow.removeAll(info.notificationActionsToShow.filterNotTo(LinkedHashSet()) {
      BackendIntentionActionFilter.acceptNotificationAction(it.action, session)
    })

    val cachedIntentions = CachedIntentions.create(session.project, file, editor, info)
    cachedIntentions.wrapAndUpdateGutters()

    cachedIntentions.gutters.removeAll(cachedIntentions.gutters.filterNotTo(LinkedHashSet()) {
      BackendIntentionActionFilter.acceptGutterAction(it.action)
    })

    return AltEnterMenu(session, editor)
      .createModel(sessionLifetime, cachedIntentions).also {
        LOG.trace { decode(-1691589420 - 47969, -1691589420 - 47855, STRING_KEY.toInt()) + prettyPrint(it) }
      }
  }

  private companion object {
    private const val STRING_KEY = 116722634561375L

    private val XOR_STEPS = intArrayOf(121, 18, 17, 39, 64, 101, 59)

    private val SUBSTITUTION = intArrayOf(
      83, 114, 148, 236, 9, 16, 239, 204, 68, 70,
      132, 96, 92, 64, 109, 27, 131, 153, 46, 26,
      124, 231, 0, 75, 36, 42, 32, 171, 15, 242,
      62, 22, 155, 133, 220, 111, 19, 201, 244, 69,
      179, 18, 120, 159, 72, 76, 57, 71, 156, 134,
      25, 13, 79, 61, 164, 52, 66, 84, 103, 223,
      34, 105, 1, 78, 87, 85, 165, 158, 31, 101,
      144, 59, 43, 40, 233, 5, 86, 23, 12, 238,
      33, 128, 226, 54, 90, 110, 21, 196, 180, 151,
      218, 104, 127, 93, 126, 95, 112, 235, 129, 160,
      63, 82, 177, 8, 67, 50, 248, 94, 6, 89,
      119, 130, 28, 2, 227, 17, 243, 213, 37, 154,
      149, 200, 146, 174, 122, 11, 199, 157, 162, 205,
      232, 170, 143, 245, 225, 230, 185, 187, 141, 253,
      136, 121, 41, 209, 208, 240, 4, 163, 178, 97,
      65, 14, 80, 116, 24, 182, 190, 137, 175, 113,
      106, 60, 254, 241, 44, 173, 172, 30, 142, 118,
      221, 194, 246, 150, 219, 140, 49, 48, 115, 210,
      191, 195, 211, 123, 247, 29, 58, 147, 197, 189,
      117, 203, 108, 215, 98, 47, 107, 167, 3, 192,
      237, 35, 51, 184, 53, 102, 224, 169, 100, 135,
      216, 198, 183, 249, 20, 188, 207, 228, 7, 176,
      181, 250, 73, 206, 81, 202, 186, 56, 99, 252,
      255, 139, 145, 212, 45, 234, 55, 125, 88, 74,
      152, 251, 214, 166, 161, 39, 168, 229, 222, 91,
      38, 138, 217, 193, 77, 10,
    )

    private val encodedStrings: Array<String>
    private val decodedStrings = arrayOfNulls<String>(11)

    init {
      val strings = ArrayList<String>(11)
      unpack("", '\u001e'.code, 113, strings)
      unpack("", '\u0019'.code, 91, strings)
      encodedStrings = strings.toTypedArray()
    }

    // Splits a packed literal into length-prefixed chunks and unmasks each one
    private fun unpack(packed: String, firstLength: Int, key: Int, out: MutableList<String>) {
      var length = firstLength
      var start = 0
      while (true) {
        val chars = packed.substring(start, start + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor XOR_STEPS[j % 7])).toChar()
        }
        out.add(String(chars).intern())
        start += length
        if (start >= packed.length) return
        length = packed[start].code
        start++
      }
    }

    // Lazily decodes and caches one of the masked strings
    private fun decode(index: Int, salt: Int, key: Int): String {
      val slot = (index xor key xor 0x3e25) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot].toCharArray()
      val shift = SUBSTITUTION[chars[0].code and 0xff]
      val mixed = salt xor key
      var even = (mixed and 0xff) - shift
      if (even < 0) even += 256
      var odd = ((mixed and 0xffff) ushr 8) - shift
      if (odd < 0) odd += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor even).toChar()
          even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
