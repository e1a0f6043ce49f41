package com.jetbrains.thinclient

import java.text.MessageFormat
import java.util.ResourceBundle

/** The thin client's platform texts, `messages/PlatformFrontendSplitBundle.properties`. */
object PlatformFrontendSplitBundle {
  private val bundle: ResourceBundle by lazy {
    ResourceBundle.getBundle("messages.PlatformFrontendSplitBundle", java.util.Locale.ROOT, PlatformFrontendSplitBundle::class.java.classLoader)
  }

  fun message(key: String, vararg params: Any?): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat(text).format(params)
  }
}
