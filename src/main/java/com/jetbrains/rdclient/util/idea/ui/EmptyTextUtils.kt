package com.jetbrains.rdclient.util.idea.ui

import com.intellij.util.ui.StatusText
import com.jetbrains.ide.model.uiautomation.BeEmptyText
import com.jetbrains.rd.ui.bindable.views.utils.plainText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView

/** Shows the model's empty text (the default one while it has none) while the lifetime lives. */
fun bindToBeEmptyText(statusText: StatusText, lifetime: Lifetime, emptyText: IPropertyView<BeEmptyText?>) {
  // A null model value brings back the default text rather than leaving the last text shown.
  emptyText.advise(lifetime) { statusText.text = it?.text?.plainText() ?: StatusText.DEFAULT_EMPTY_TEXT }
}
