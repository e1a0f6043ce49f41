// Stand-in for the IDE's cancellation of a running computation.
package com.intellij.openapi.progress

class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause)
