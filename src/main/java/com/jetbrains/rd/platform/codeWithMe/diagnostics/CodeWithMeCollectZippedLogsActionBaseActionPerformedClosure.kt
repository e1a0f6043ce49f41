package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.logger
import java.io.File
import java.util.function.BiFunction

/** Tells where the collected logs are, or why they could not be collected. */
internal class CodeWithMeCollectZippedLogsActionBaseActionPerformedClosure(
  private val action: CodeWithMeCollectZippedLogsActionBase,
  private val event: AnActionEvent,
) : BiFunction<File?, Throwable?, Unit> {
  override fun apply(file: File?, error: Throwable?) {
    val logger = logger<CodeWithMeCollectZippedLogsActionBase>()
    // An error is logged as a warning even if a file came as well. With neither, nothing is
    // logged.
    when {
      error != null -> logger.warn("${action.getProductName(event.project)} logs were not collected", error)
      file != null -> logger.info("${action.getProductName(event.project)} logs collected to $file")
    }
  }
}
