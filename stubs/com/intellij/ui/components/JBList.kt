// Stand-in for the IDE's JBList: a JList.
package com.intellij.ui.components

import javax.swing.DefaultListModel
import javax.swing.JList

open class JBList<E> : JList<E>() {
  companion object {
    @JvmStatic fun <T> createDefaultListModel(vararg items: T): DefaultListModel<T> =
      DefaultListModel<T>().apply { items.forEach(::addElement) }
  }
}
