package com.jetbrains.thinclient

import com.intellij.DynamicBundle

/** The thin client's platform texts, `messages/PlatformFrontendSplitBundle.properties`. */
object PlatformFrontendSplitBundle : DynamicBundle("messages.PlatformFrontendSplitBundle") {
  /**
   * The params fill the message's placeholders in order.
   */
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
