// Stand-in for the IDE's diff request: what one diff viewer shows, under a title.
package com.intellij.diff.requests

open class DiffRequest(val title: String?)
