// Stand-in for the IDE's rd helpers joining Disposables and lifetimes.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun Disposable.createLifetime(): LifetimeDefinition =
  LifetimeDefinition().also { definition -> Disposer.register(this) { definition.terminate() } }
