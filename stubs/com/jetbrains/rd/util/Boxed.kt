// Stand-in for the rd framework's box: one mutable value.
package com.jetbrains.rd.util

class Boxed<T>(var value: T)
