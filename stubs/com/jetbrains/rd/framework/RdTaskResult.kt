// Stand-in for the rd framework's task results: a value, a cancellation or a fault.
package com.jetbrains.rd.framework

sealed class RdTaskResult<out T> {
  class Success<T>(val value: T) : RdTaskResult<T>()
  class Cancelled<T> : RdTaskResult<T>()
  class Fault(val error: Throwable) : RdTaskResult<Nothing>()
}
