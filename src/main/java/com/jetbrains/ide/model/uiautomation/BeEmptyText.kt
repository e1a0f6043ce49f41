package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.RichTextModel

/**
 * The text a tree grid shows when it has no lines.
 */
class BeEmptyText(val text: RichTextModel)
