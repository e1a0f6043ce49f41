// Stand-in for the IDE's UI DSL MutableProperty: a value a settings page reads and writes.
package com.intellij.ui.dsl.builder

interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}
