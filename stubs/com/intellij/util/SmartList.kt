// Stand-in for the IDE's small list (a list optimised for zero or one element).
package com.intellij.util

class SmartList<T> : ArrayList<T>(1)
