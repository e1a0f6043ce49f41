package com.intellij.cwm.frontend

import com.intellij.DynamicBundle

/** The client's texts, `messages/CodeWithMeFrontendBundle.properties`. */
object CodeWithMeFrontendBundle : DynamicBundle("messages.CodeWithMeFrontendBundle") {
  /**
   * Looks up key in this bundle and fills the text's placeholders with params, in order.
   */
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
