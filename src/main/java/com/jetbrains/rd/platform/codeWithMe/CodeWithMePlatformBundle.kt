package com.jetbrains.rd.platform.codeWithMe

import com.intellij.DynamicBundle

/** The platform part's texts, `messages/CodeWithMePlatformBundle.properties`. */
object CodeWithMePlatformBundle : DynamicBundle("messages.CodeWithMePlatformBundle") {
  /**
   * Looks the key up in this bundle and fills its placeholders with params, in order.
   */
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
