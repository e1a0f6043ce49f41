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
      for ((packed, firstLength, mask) in listOf(Triple("", 22, 76), Triple("", 5, 69))) {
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

    val clients = project?.let { UserManager.getInstance(it).getUsers().toList() }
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
