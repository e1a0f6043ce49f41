package com.jetbrains.rd.ide.model

/**
 * One run of a rich text, joined in order with the others.
 */
class RichStringModel(val text: String)
