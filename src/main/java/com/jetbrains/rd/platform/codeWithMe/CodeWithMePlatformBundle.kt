package com.jetbrains.rd.platform.codeWithMe

import java.text.MessageFormat
import java.util.ResourceBundle

/** The platform part's texts, `messages/CodeWithMePlatformBundle.properties`. */
object CodeWithMePlatformBundle {
  private val bundle: ResourceBundle by lazy {
    ResourceBundle.getBundle("messages.CodeWithMePlatformBundle", java.util.Locale.ROOT, CodeWithMePlatformBundle::class.java.classLoader)
  }

  fun message(key: String, vararg params: Any?): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat(text).format(params)
  }
}
