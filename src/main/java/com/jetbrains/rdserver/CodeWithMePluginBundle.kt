package com.jetbrains.rdserver

import com.intellij.DynamicBundle

/** The host plug-in's texts, `messages/CodeWithMePluginBundle.properties`. */
object CodeWithMePluginBundle : DynamicBundle("messages.CodeWithMePluginBundle") {
  /**
   * The params fill the key's placeholders in order, e.g. {0} from the first.
   */
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
