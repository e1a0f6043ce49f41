package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.startUnderBackgroundProgressAsync
import com.intellij.openapi.ui.Messages
import com.intellij.util.getApplication
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.util.getLifetime
import kotlinx.coroutines.future.asCompletableFuture
import org.jetbrains.annotations.Nls
import java.io.File
import java.util.concurrent.CompletableFuture

abstract class CodeWithMeCollectZippedLogsActionBase : AnAction(), DumbAware {

  companion object {
    // Per-position masks applied while unpacking the string table
    private val SEGMENT_MASKS = intArrayOf(24, 85, 40, 52, 112, 30, 34)

    // Maps the first character of a table entry to the shift used when decoding it
    private val SUBSTITUTION = intArrayOf(
      233, 122, 67, 230, 209, 248, 189, 43, 69, 31,
      254, 180, 102, 100, 215, 170, 229, 187, 79, 40,
      174, 27, 74, 251, 183, 138, 197, 62, 94, 4,
      227, 47, 136, 108, 2, 84, 124, 158, 221, 89,
      114, 255, 160, 195, 118, 217, 29, 23, 137, 144,
      96, 207, 146, 245, 21, 202, 152, 72, 46, 145,
      168, 199, 176, 101, 148, 107, 201, 58, 93, 33,
      104, 109, 57, 1, 198, 12, 53, 48, 44, 232,
      172, 6, 18, 186, 7, 203, 155, 190, 51, 32,
      236, 228, 135, 223, 17, 181, 234, 59, 20, 86,
      242, 113, 253, 169, 81, 52, 92, 165, 103, 120,
      39, 77, 212, 154, 141, 188, 131, 177, 128, 13,
      133, 56, 140, 214, 105, 71, 220, 19, 218, 126,
      206, 182, 38, 10, 178, 194, 106, 171, 161, 16,
      247, 244, 30, 95, 196, 192, 132, 125, 60, 150,
      45, 55, 204, 75, 149, 127, 117, 193, 185, 37,
      163, 26, 167, 173, 65, 36, 208, 205, 241, 224,
      8, 15, 88, 14, 184, 211, 139, 225, 157, 98,
      249, 237, 175, 191, 61, 130, 129, 121, 216, 83,
      151, 0, 110, 91, 250, 99, 68, 153, 156, 22,
      243, 87, 90, 162, 112, 164, 41, 159, 119, 78,
      9, 54, 222, 76, 166, 85, 143, 235, 213, 28,
      238, 231, 50, 49, 115, 80, 97, 64, 25, 42,
      11, 226, 3, 179, 200, 246, 82, 240, 34, 116,
      70, 147, 66, 219, 252, 111, 239, 210, 134, 63,
      73, 24, 123, 142, 35, 5
    )

    private val encodedStrings: Array<String?> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(16)

    @JvmField
    val NOTIFICATION_GROUP_ID: String = decodeString(-249254350, -249244807, 44667410642184L.toInt())

    // Splits the packed blobs into length-prefixed entries and unmasks each of them
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(16)
      var count = 0
      for ((packed, firstLength, mask) in listOf(Triple("y4IU\u0011\u007fCy4IU\u0011\u007fCy4IU\u0011\u007fCy", 22, 76), Triple("p=@\\\u0018\u001b\u00c1\u00df\u009df\u00af;\u0089p[L\u009e\u00e0\u0003\u00b3\u00d8\u00f9g\u0086\u001d\u0088\u00ee\u0006\u00b7\u00bb\u000bm\u00a9\u001c\u00f2`\u00fb\u0091c\u00c5\u0010\u00afh\u00b7\u00f8\u009f\u00cf\\A\u0004T9{\u007f\"\u00f8.d4\u009a\u00db\u000d\u0001p\u001b'VAW4\u001d\u00fa\u00b45\u00d4S\u00f3\u00ba\u00d2\u00f8\u00b7\u0082u&\u0094\u00bf\u0097b\u00b6\u00b1f\u00dc\u0001p\u0011\u00a5\u000cd0\u00c0W\\\u00b8\u00dc\u0099\u00aa/\u000a\u0099\u009dQ5\u0017H\u0002\u008e\u007f\u00ec\u0085\u00de\u00aeL\u00fae\u008a4\u00bcj`\u00da\u00b0t\u00a2\u00cf2h\u001bwhK\u0090u\u00e5\u00d2\u00ab07\u00f3\u008f\u00ae^mD\u00d11\u00cb~4\u00d8\u00ec``\u0016\u00c4\u001cW\u000eO\\\u00f5|\u00c2\u00982Q\u00b3C\u00a6\u00c7lw\u00f1W\u00cf\u00b2\u00b4A\u00fcSn|\u0090\u00d1\u0001p\u001bq1\u008b\u00bbm\u0080\u00d1\u0007P\u00a2\u00ff=/\u000bJ\u008c\u00d4\u0012\u00ecx\u00e6\u000aI\u0005\u00d4\u0010p\u0001p\u0001p\u0013Ht\u0088\u0013\u000d\u0095\u00dd\u00ab\u00e7\u00fe\u00ees\u00b3\u00b5\u00a9\u00ee\u00b8\u000c~", 5, 69))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = packed.substring(start, start + length).toCharArray()
          for (i in chars.indices) {
            chars[i] = (chars[i].code xor (mask xor SEGMENT_MASKS[i % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          if (start >= packed.length) break
          length = packed[start].code
          start++
        }
      }
      return strings
    }

    // Decodes (and caches) one entry of the string table
    private fun decodeString(id: Int, salt: Int, seed: Int): String {
      val index = (id xor seed xor 0x5b35) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      val shift = SUBSTITUTION[chars[0].code and 0xff]
      val mixed = salt xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }

  private val logger: Logger = Logger.getInstance(javaClass)

  override fun actionPerformed(e: AnActionEvent) {
    runAction(project = e.project,
              askAboutSensitiveData = true,
              askAboutClients = true,
              currentId = ClientId.current
    )
      .handleAsync(CodeWithMeCollectZippedLogsActionBaseActionPerformedClosure(this, e))
  }

  fun runAction(project: Project?,
                askAboutSensitiveData: Boolean,
                askAboutClients: Boolean,
                currentId: ClientId
  ): CompletableFuture<File?> {
    val seed = 49352936726095L.toInt()
    getApplication().assertIsDispatchThread()

    val localId = ClientId.localId
    val clientIdService = ClientId.getCachedService()
                          ?: return startCollection(project, askAboutSensitiveData, askAboutClients, currentId,
                                                    decodeString(-532462216, -532477125, seed),
                                                    decodeString(-532462215, 532475088, seed),
                                                    decodeString(-532462209, 532458474, seed))
    val localValue =
      if (clientIdService.isValid(localId)) {
        localId?.value
      } else {
        val clientIdLogger = ClientId.getClientIdLogger()
        if (clientIdLogger.isTraceEnabled) {
          clientIdLogger.trace(decodeString(-532462211, 532473464, seed) + localId +
                               decodeString(-532462222, -532454113, seed) + Throwable().fillInStackTrace())
        }
        null
      }
    val prevValue = clientIdService.clientIdValue
    clientIdService.clientIdValue = localValue
    try {
      return startCollection(project, askAboutSensitiveData, askAboutClients, currentId,
                             decodeString(-532462221, 532457894, seed),
                             decodeString(-532462224, -532451032, seed),
                             decodeString(-532462218, 532470410, seed))
    }
    finally {
      clientIdService.clientIdValue = prevValue
    }
  }

  private fun startCollection(project: Project?,
                              askAboutSensitiveData: Boolean,
                              askAboutClients: Boolean,
                              currentId: ClientId,
                              messageKey: String,
                              titleKey: String,
                              progressTitleKey: String
  ): CompletableFuture<File?> {
    if (askAboutSensitiveData) {
      val result = Messages.showOkCancelDialog(
        project,
        IdeBundle.message(messageKey),
        IdeBundle.message(titleKey),
        CommonBundle.getOkButtonText(), CommonBundle.getCancelButtonText(),
        Messages.getWarningIcon(),
      )

      if (result != Messages.OK) {
        return CompletableFuture.completedFuture(null)
      }
    }

    val clients = project?.let { UserManager.getInstance(it).users.toList() }
    val collectClientLogs =
      if (!askAboutClients) {
        true
      }
      else {
        clients?.isNotEmpty() ?: false
      }

    val lifetime = getLifetime(getApplication())
    return lifetime.startUnderBackgroundProgressAsync(IdeBundle.message(progressTitleKey), true) {
      collectLogs(project, it.indicator, collectClientLogs, currentId)
    }.asCompletableFuture()

  }

  abstract fun collectLogs(project: Project?, indicator: ProgressIndicator, collectClientLogs: Boolean, callerId: ClientId): File?
  @Nls
  abstract fun getProductName(project: Project?): String
}
