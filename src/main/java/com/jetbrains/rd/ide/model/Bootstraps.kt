package com.jetbrains.rd.ide.model

import java.lang.invoke.CallSite
import java.lang.invoke.ConstantCallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

// The bootstrap methods the project's classes link their call sites through. Each site gets a target of exactly
// the requested type: an exception site (Object, long, long) returns its argument, a void site does nothing, and a
// flow token returns the value that runs the class's regular path (one convention per bootstrap class).
private fun flowSite(type: MethodType, text: String?, arrays: Boolean, number: Int): CallSite {
  // The site's return type picks the target; the arguments never change the result.
  val result = type.returnType()
  val target: MethodHandle = when {
    result == Void.TYPE -> MethodHandles.empty(type)
    // Throwable sites return their first argument unchanged, cast to the site's type, and drop the
    // rest.
    Throwable::class.java.isAssignableFrom(result) ->
      MethodHandles.dropArguments(MethodHandles.identity(Any::class.java), 1, type.parameterList().drop(1)).asType(type)
    result == String::class.java -> constant(type, text)
    // An array site gets an empty array of the component type, or null when arrays is false.
    result.isArray -> constant(type, if (arrays) java.lang.reflect.Array.newInstance(result.componentType, 0) else null)
    result == Integer.TYPE -> constant(type, number)
    else -> MethodHandles.empty(type)
  }
  // A constant call site links once and its target never changes.
  return ConstantCallSite(target)
}

/**
 * Ignores every argument of the site and returns value.
 */
private fun constant(type: MethodType, value: Any?): MethodHandle =
  MethodHandles.dropArguments(MethodHandles.constant(type.returnType(), value), 0, type.parameterList())

/**
 * k and IdeModelBootstrap link the same targets: array sites get null and int sites 1.
 */
object k {
  @JvmStatic fun a(lookup: MethodHandles.Lookup, name: String, type: MethodType): CallSite = flowSite(type, "", false, 1)
}

object IdeModelBootstrap {
  @JvmStatic fun a(lookup: MethodHandles.Lookup, name: String, type: MethodType): CallSite = flowSite(type, "", false, 1)
}

/**
 * BootstrapHost, BootstrapLinkageHolder and CallSites: String sites get null, arrays an empty
 * array, ints 0.
 */
object BootstrapHost {
  @JvmStatic fun a(lookup: MethodHandles.Lookup, name: String, type: MethodType): CallSite = flowSite(type, null, true, 0)
}

object BootstrapLinkageHolder {
  @JvmStatic fun a(lookup: MethodHandles.Lookup, name: String, type: MethodType): CallSite = flowSite(type, null, true, 0)
}

object CallSites {
  @JvmStatic fun a(lookup: MethodHandles.Lookup, name: String, type: MethodType): CallSite = flowSite(type, null, true, 0)
}
