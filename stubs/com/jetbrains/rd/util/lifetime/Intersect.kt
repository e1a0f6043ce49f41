// Stand-in for the rd framework's intersection of lifetimes.
package com.jetbrains.rd.util.lifetime

/** A lifetime that ends as soon as this one or the other one ends. */
fun Lifetime.intersect(lifetime: Lifetime): LifetimeDefinition = LifetimeDefinition().also { intersection ->
  onTermination { intersection.terminate() }
  lifetime.onTermination { intersection.terminate() }
}
