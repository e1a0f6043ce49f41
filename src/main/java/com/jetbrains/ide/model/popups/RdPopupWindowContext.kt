package com.jetbrains.ide.model.popups

/** Where a popup the host opens for a client belongs. */
abstract class RdPopupWindowContext

/** A popup opened from the gutter mark of the line at [offset]. */
class RdGutterMarkPopupWindowContext(val offset: Int) : RdPopupWindowContext()
