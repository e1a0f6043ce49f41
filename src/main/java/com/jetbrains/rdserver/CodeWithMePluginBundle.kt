package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.ResourceBundle

/** The host plug-in's texts, `messages/CodeWithMePluginBundle.properties`. */
object CodeWithMePluginBundle {
  private val bundle: ResourceBundle by lazy {
    ResourceBundle.getBundle("messages.CodeWithMePluginBundle", java.util.Locale.ROOT, CodeWithMePluginBundle::class.java.classLoader)
  }

  fun message(key: String, vararg params: Any?): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat(text).format(params)
  }
}
