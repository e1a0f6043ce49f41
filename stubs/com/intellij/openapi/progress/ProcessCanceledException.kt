// Stand-in for the IDE's cancellation of a running operation.
package com.intellij.openapi.progress

class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause)
