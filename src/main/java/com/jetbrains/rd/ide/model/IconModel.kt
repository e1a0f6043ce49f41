package com.jetbrains.rd.ide.model

/** An icon as the protocol carries it: what it shows (its description) and its size. */
data class IconModel(val id: String, val width: Int, val height: Int)
