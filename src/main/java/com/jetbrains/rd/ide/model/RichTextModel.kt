package com.jetbrains.rd.ide.model

/**
 * The parts in order; an empty list is an empty text.
 */
class RichTextModel(val parts: List<RichStringModel>)
