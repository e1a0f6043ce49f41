package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IViewableList

/** Both properties hold the same value while the lifetime lives: this one's value first, then each change either way. */
fun <T> IProperty<T>.bind(lifetime: Lifetime, other: IProperty<T>) {
  // The equality checks stop a value from echoing back: without them each set would fire the other
  // handler again, and the two properties would keep setting each other.
  advise(lifetime) { if (other.value != it) other.set(it) }
  // This uses change rather than advise, so the other property's current value never overrides
  // this one's at the start; only later changes flow back.
  other.change.advise(lifetime) { if (value != it) set(it) }
}

/** Handles each value of the property with a lifetime that ends when the value is replaced. */
fun <T> IProperty<T>.view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  // next() ends the lifetime given with the previous value before it makes the one for the new
  // value.
  val values = SequentialLifetimes(lifetime)
  advise(lifetime) { handler(values.next(), it) }
}

/** Handles each element as added (with a lifetime that ends when it is removed) and as removed; a replaced one as both. */
fun <T> IViewableList<T>.view(lifetime: Lifetime, handler: (Lifetime?, Int, T, AddRemove) -> Unit) {
  // This list is kept in step with the list's indices, so every index in an event finds its
  // element's lifetime.
  val elements = ArrayList<LifetimeDefinition>()
  advise(lifetime) { event ->
    when (event) {
      is IViewableList.Event.Add -> {
        // Each element's lifetime is nested in the outer one, so ending the view ends all of them.
        val element = lifetime.createNested().also { elements.add(event.index, it) }
        handler(element, event.index, event.newValue, AddRemove.Add)
      }
      is IViewableList.Event.Update -> {
        // The old element's lifetime ends before its Remove is handled, and the replacement's Add
        // comes last, at the same index.
        elements[event.index].terminate()
        handler(null, event.index, event.oldValue, AddRemove.Remove)
        val element = lifetime.createNested().also { elements[event.index] = it }
        handler(element, event.index, event.newValue, AddRemove.Add)
      }
      is IViewableList.Event.Remove -> {
        elements.removeAt(event.index).terminate()
        handler(null, event.index, event.oldValue, AddRemove.Remove)
      }
    }
  }
}
