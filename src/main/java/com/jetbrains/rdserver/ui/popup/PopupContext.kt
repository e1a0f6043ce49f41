package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.util.Key
import com.jetbrains.ide.model.popups.RdPopupWindowContext

/**
 * One shared key object, so writers and readers reach the same client property.
 */
private val popupContextKey = Key.create<RdPopupWindowContext>("rdserver.popup.context")

/** The client property of a component that tells where a popup opened from it belongs. */
fun getPopupContextKey(): Key<RdPopupWindowContext> = popupContextKey
