// Stand-in for rd's boolean-property helpers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

/** Runs the action each time the value becomes false, with a lifetime that ends when it turns true again. */
fun IPropertyView<Boolean>.whenFalse(lifetime: Lifetime, action: (Lifetime) -> Unit) {
  val whileFalse = SequentialLifetimes(lifetime)
  advise(lifetime) { value -> if (value) whileFalse.terminateCurrent() else action(whileFalse.next()) }
}
