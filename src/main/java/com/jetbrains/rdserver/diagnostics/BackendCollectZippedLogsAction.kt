package com.jetbrains.rdserver.diagnostics

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.diagnostics.CodeWithMeCollectZippedLogsActionBase
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.name

/** The host's "collect logs": zips the IDE's log folder. */
class BackendCollectZippedLogsAction : CodeWithMeCollectZippedLogsActionBase() {
  override fun collectLogs(project: Project?, indicator: ProgressIndicator, collectClientLogs: Boolean, callerId: ClientId): File? {
    val logs = PathManager.getLogPath()
    // A new temp file each time, e.g. "Code-With-Me-logs-123.zip", with spaces turned to dashes.
    val zip = Files.createTempFile(getProductName(project).replace(' ', '-') + "-logs-", ".zip")
    ZipOutputStream(Files.newOutputStream(zip)).use { out ->
      Files.list(logs).use { files ->
        for (file in files.filter { Files.isRegularFile(it) }) {
          // Cancelling keeps the files zipped so far, and the zip is still returned.
          if (indicator.isCanceled) break
          indicator.text = file.name
          // Entries are named by file name alone, without folders.
          out.putNextEntry(ZipEntry(file.name))
          Files.copy(file, out)
          out.closeEntry()
        }
      }
    }
    return zip.toFile()
  }

  override fun getProductName(project: Project?): String = "Code With Me"
}
