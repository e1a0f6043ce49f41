package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeListMenu
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IViewableList

/**
 * An unset property reads as an empty list.
 */
fun <T : Any> IOptPropertyView<List<T>>.valueOrEmpty(): List<T> = valueOrNull ?: emptyList()

/** The controls right under this one: a grid's items, a style's content, a line's cells then its child lines. */
internal fun BeControl.childControls(): List<BeControl> = when (this) {
  is BeGrid -> items.valueOrEmpty().map { it.content }
  is BeStyleControl -> listOf(content)
  is BeTreeGridLine -> cells + children
  is BeTreeGrid -> listOf(fakeRoot)
  is BeListMenu -> menuItems
  else -> emptyList()
}

/** This control and all under it that are of the type, depth first. */
fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): Sequence<T> =
  thisAndDescendants().filter(type::isInstance).map(type::cast)

private fun BeControl.thisAndDescendants(): Sequence<BeControl> = sequence {
  yield(this@thisAndDescendants)
  // The walk is depth first with the parent before its children, and lazy, so children are read
  // only as the sequence is iterated.
  childControls().forEach { yieldAll(it.thisAndDescendants()) }
}

inline fun <reified T : BeControl> BeControl.descendantsOfType(): Sequence<T> = descendantsOfType(T::class.java)

/** Runs [action] on each control of the type under this one, now and as lines are added to the lists under it. */
inline fun <reified T : BeControl> BeControl.applyToLiveDescendantsOfType(lifetime: Lifetime, noinline action: (Lifetime, T) -> Unit) =
  applyToLiveDescendantsOfType(lifetime, T::class.java, action)

fun <T : BeControl> BeControl.applyToLiveDescendantsOfType(lifetime: Lifetime, type: Class<T>, action: (Lifetime, T) -> Unit) {
  // The control itself counts when it has the type.
  if (type.isInstance(this)) action(lifetime, type.cast(this))
  // Only a line's child lines and a list menu's items are watched for additions. Everything else,
  // including cells and grid items, is walked once, so later changes there are not seen.
  val lists: IViewableList<out BeControl> = when (this) {
    is BeTreeGridLine -> { cells.forEach { it.applyToLiveDescendantsOfType(lifetime, type, action) }; children }
    is BeListMenu -> menuItems
    else -> { childControls().forEach { it.applyToLiveDescendantsOfType(lifetime, type, action) }; return }
  }
  // View also reports the items already present as Add. Anything the action ties to lineLifetime
  // ends when that line is removed.
  lists.view(lifetime) { lineLifetime, _, line, kind -> if (kind == AddRemove.Add) line.applyToLiveDescendantsOfType(lineLifetime!!, type, action) }
}
