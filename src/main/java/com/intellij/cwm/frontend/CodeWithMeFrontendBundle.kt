package com.intellij.cwm.frontend

import java.text.MessageFormat
import java.util.ResourceBundle

/** The client's texts, `messages/CodeWithMeFrontendBundle.properties`. */
object CodeWithMeFrontendBundle {
  private val bundle: ResourceBundle by lazy {
    ResourceBundle.getBundle("messages.CodeWithMeFrontendBundle", java.util.Locale.ROOT, CodeWithMeFrontendBundle::class.java.classLoader)
  }

  fun message(key: String, vararg params: Any?): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat(text).format(params)
  }
}
