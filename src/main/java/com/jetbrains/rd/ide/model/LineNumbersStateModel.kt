package com.jetbrains.rd.ide.model

/**
 * The gutter's line number and a second one; either may be absent.
 */
class LineNumbersStateModel(val primaryLineNumber: String?, val additionalLineNumber: String?)
