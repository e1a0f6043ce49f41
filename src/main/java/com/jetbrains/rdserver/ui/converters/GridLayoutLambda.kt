package com.jetbrains.rdserver.ui.converters

import com.jetbrains.rd.ide.model.BootstrapHost
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

private val nonPositiveText: String = decodeNonPositiveText()

private val cells = AtomicReferenceArray<GridLayoutLinkageCell>(2)

// Caches the call sites and handles resolved through the bootstrap method
private class GridLayoutLinkageCell(val value: Any?, val error: LinkageError?) {
  fun get(): Any? = if (error != null) throw error else value

  companion object {
    fun keep(cell: Int, value: Any?, error: LinkageError?): GridLayoutLinkageCell {
      cells.compareAndSet(cell, null, GridLayoutLinkageCell(value, error))
      return cells.get(cell)
    }

    fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? =
      try {
        val made = bootstrap.invokeWithArguments(*arguments)
        if (made !is CallSite) {
          throw ClassCastException()
        }
        if (made.target.type() != arguments[2]) {
          throw WrongMethodTypeException()
        }
        made
      }
      catch (error: Error) {
        throw error
      }
      catch (thrown: Throwable) {
        throw BootstrapMethodError(thrown)
      }

    fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? =
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
          throw BootstrapMethodError()
        }
        MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
      }
      catch (error: Error) {
        throw error
      }
      catch (thrown: Throwable) {
        throw BootstrapMethodError(thrown)
      }

    fun failure(thrown: ReflectiveOperationException): LinkageError {
      (thrown.cause as? LinkageError)?.let {
        return it
      }
      var error: LinkageError = IncompatibleClassChangeError(thrown.message)
      if (thrown is IllegalAccessException) {
        error = IllegalAccessError(thrown.message)
      }
      if (thrown is NoSuchMethodException) {
        error = NoSuchMethodError(thrown.message)
      }
      if (thrown is NoSuchFieldException) {
        error = NoSuchFieldError(thrown.message)
      }
      return error.apply { initCause(thrown.cause ?: thrown) }
    }

    fun pass(thrown: Throwable): RuntimeException {
      throw thrown
    }
  }
}

private fun passThrough(e: RuntimeException): RuntimeException = e

private fun decodeNonPositiveText(): String {
  val buffer = "\u001c".toCharArray()
  val key = 25
  var index = 0
  // The first character is decoded before the length is checked
  do {
    buffer[index] = (buffer[index].code xor key.xorKey(index)).toChar()
    index++
  } while (index < buffer.size)
  return String(buffer).intern()
}

private fun Int.xorKey(index: Int): Int =
  when (index % 7) {
    0 -> this xor '/'.code
    1 -> this xor ' '.code
    2 -> this xor 'f'.code
    3 -> this xor 'X'.code
    4 -> this xor 'o'.code
    5 -> this xor 'i'.code
    else -> this xor 'q'.code
  }

private fun linkPass(p0: Any?, p1: Long, p2: Long): RuntimeException =
  (cells.get(0) ?: try {
    GridLayoutLinkageCell.keep(0, GridLayoutLinkageCell.site(linkHandle(), MethodHandles.lookup(), "", linkPassType()), null)
  }
  catch (error: LinkageError) {
    GridLayoutLinkageCell.keep(0, null, error)
  })
    .get().let { (it as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException }

private fun linkHandle(): MethodHandle =
  (cells.get(1) ?: try {
    GridLayoutLinkageCell.keep(1, MethodHandles.lookup().findStatic(BootstrapHost::class.java, "a", linkHandleType()), null)
  }
  catch (error: ReflectiveOperationException) {
    GridLayoutLinkageCell.keep(1, null, GridLayoutLinkageCell.failure(error))
  }
  catch (error: LinkageError) {
    GridLayoutLinkageCell.keep(1, null, error)
  })
    .get() as MethodHandle

private fun linkHandleType(): MethodType =
  MethodType.methodType(CallSite::class.java,
    MethodHandles.Lookup::class.java,
    String::class.java,
    MethodType::class.java)

private fun linkPassType(): MethodType =
  MethodType.methodType(RuntimeException::class.java,
    Any::class.java,
    java.lang.Long.TYPE,
    java.lang.Long.TYPE)

internal fun nonPositiveMarker(it: Int): CharSequence {
  val key = 95026596736711L
  try {
    if (it <= 0) {
      return nonPositiveText
    }
  }
  catch (e: RuntimeException) {
    throw linkPass(e, -1706320393684006330L, key)
  }
  return ""
}
