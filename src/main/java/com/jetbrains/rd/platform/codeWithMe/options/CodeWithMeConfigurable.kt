package com.jetbrains.rd.platform.codeWithMe.options

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

// The Code With Me settings page; here only what its handlers (UserDefinedServerSelector,
// ValidatorRevalidatingKeyAdapter) use
class CodeWithMeConfigurable {
  companion object {
    /**
     * A logger shared by the settings page and its handlers.
     */
    val logger: Logger = logger<CodeWithMeConfigurable>()
  }
}
