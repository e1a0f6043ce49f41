// Stand-in for the IDE's message bundle: the texts of the keys this plug-in uses.
package com.intellij.ide

import java.text.MessageFormat

object IdeBundle {
  private val texts = mapOf(
    "collect.logs.sensitive.title" to "Sensitive Data",
    "collect.logs.sensitive.text" to "The collected logs may contain sensitive data, such as file names and paths. Continue?",
    "collect.logs.progress.title" to "Collecting logs",
  )

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(texts[key] ?: key, *params)
}
