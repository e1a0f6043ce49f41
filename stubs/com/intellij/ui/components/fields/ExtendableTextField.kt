// Stand-in for the IDE's text field with extensions: icons inside the field, before or after the text, each with an
// action run on click.
package com.intellij.ui.components.fields

import javax.swing.Icon
import javax.swing.JTextField

interface ExtendableTextComponent {
  interface Extension {
    fun getIcon(hovered: Boolean): Icon?

    val isIconBeforeText: Boolean get() = false

    val actionOnClick: Runnable get() = Runnable {}

    companion object {
      @JvmStatic fun create(icon: Icon, tooltip: String?, action: Runnable): Extension = object : Extension {
        override fun getIcon(hovered: Boolean): Icon = icon
        override val actionOnClick: Runnable get() = action
        override fun toString() = tooltip ?: icon.toString()
      }
    }
  }
}

open class ExtendableTextField(columns: Int = 0) : JTextField(columns), ExtendableTextComponent {
  var extensions: List<ExtendableTextComponent.Extension> = emptyList()
    private set

  /** The field repaints with its new icons: it tells its listeners through the "JTextField.variant" property. */
  fun setExtensions(extensions: Collection<ExtendableTextComponent.Extension>) {
    this.extensions = extensions.toList()
    putClientProperty("JTextField.variant", null)
    putClientProperty("JTextField.variant", "extendable")
  }

  fun addExtension(extension: ExtendableTextComponent.Extension) = setExtensions(extensions + extension)

  fun removeExtension(extension: ExtendableTextComponent.Extension) = setExtensions(extensions - extension)
}
