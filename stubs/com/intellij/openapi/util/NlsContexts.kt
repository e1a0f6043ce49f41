// Stand-in for the IDE's NlsContexts: marks the kind of user-visible text a String is.
package com.intellij.openapi.util

interface NlsContexts {
  @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
  annotation class Label
}
