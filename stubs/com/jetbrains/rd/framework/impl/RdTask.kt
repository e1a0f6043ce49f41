// Stand-in for the rd framework's task: its result is set once.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult

class RdTask<T> {
  class Result<T> {
    @Volatile var value: RdTaskResult<T>? = null
      private set

    @Synchronized fun set(result: RdTaskResult<T>) {
      check(value == null) { "The task's result is set already: $value" }
      value = result
    }
  }

  val result = Result<T>()
}
