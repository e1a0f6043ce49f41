package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.reactive.IOptPropertyView

fun <T : Any> IOptPropertyView<List<T>>.valueOrEmpty(): List<T> = valueOrNull ?: emptyList()

/** The controls right under this one: a grid's items, a style's content, a line's cells then its child lines. */
internal fun BeControl.childControls(): List<BeControl> = when (this) {
  is BeGrid -> items.valueOrEmpty().map { it.content }
  is BeStyleControl -> listOf(content)
  is BeTreeGridLine -> cells + children
  is BeTreeGrid -> listOf(fakeRoot)
  else -> emptyList()
}

/** This control and all under it that are of the type, depth first. */
fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): Sequence<T> =
  thisAndDescendants().filter(type::isInstance).map(type::cast)

private fun BeControl.thisAndDescendants(): Sequence<BeControl> = sequence {
  yield(this@thisAndDescendants)
  childControls().forEach { yieldAll(it.thisAndDescendants()) }
}
