package com.jetbrains.rdserver.ui.converters

import com.jetbrains.rd.ide.model.BootstrapHost
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

private val nullCheckMessage: String = decodeNullCheckMessage()

private val cells = AtomicReferenceArray<LinkageCell>(6)

// Caches the call sites and handles resolved through the bootstrap method
private class LinkageCell(val value: Any?, val error: LinkageError?) {
  fun get(): Any? = if (error != null) throw error else value

  companion object {
    fun keep(cell: Int, value: Any?, error: LinkageError?): LinkageCell {
      cells.compareAndSet(cell, null, LinkageCell(value, error))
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

private fun decodeNullCheckMessage(): String {
  val buffer = "[K2G\u0003yHM".toCharArray()
  val key = 30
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
    0 -> this xor ' '.code
    1 -> this xor '9'.code
    2 -> this xor 'I'.code
    3 -> this xor '4'.code
    4 -> this xor 'x'.code
    5 -> this xor '\t'.code
    else -> this xor '"'.code
  }

private fun linkInts(p0: Long, p1: Long): IntArray? =
  (cells.get(0) ?: try {
    LinkageCell.keep(0, LinkageCell.site(linkHandle(), MethodHandles.lookup(), "", linkIntsType()), null)
  }
  catch (error: LinkageError) {
    LinkageCell.keep(0, null, error)
  })
    .get().let { (it as CallSite).target.invokeExact(p0, p1) as IntArray? }

private fun linkHandle(): MethodHandle =
  (cells.get(1) ?: try {
    LinkageCell.keep(1, MethodHandles.lookup().findStatic(BootstrapHost::class.java, "a", linkHandleType()), null)
  }
  catch (error: ReflectiveOperationException) {
    LinkageCell.keep(1, null, LinkageCell.failure(error))
  }
  catch (error: LinkageError) {
    LinkageCell.keep(1, null, error)
  })
    .get() as MethodHandle

private fun linkHandleType(): MethodType =
  MethodType.methodType(CallSite::class.java,
    MethodHandles.Lookup::class.java,
    String::class.java,
    MethodType::class.java)

private fun linkIntsType(): MethodType =
  MethodType.methodType(IntArray::class.java,
    java.lang.Long.TYPE,
    java.lang.Long.TYPE)

private fun linkFailOnElementCheck(p0: Any?, p1: Long, p2: Long): RuntimeException =
  (cells.get(2) ?: try {
    LinkageCell.keep(2, LinkageCell.site(linkHandle(), MethodHandles.lookup(), "", linkFailType()), null)
  }
  catch (error: LinkageError) {
    LinkageCell.keep(2, null, error)
  })
    .get().let { (it as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException }

private fun linkFailType(): MethodType =
  MethodType.methodType(RuntimeException::class.java,
    Any::class.java,
    java.lang.Long.TYPE,
    java.lang.Long.TYPE)

private fun linkFailOnMatch(p0: Any?, p1: Long, p2: Long): RuntimeException =
  (cells.get(3) ?: try {
    LinkageCell.keep(3, LinkageCell.site(linkHandle(), MethodHandles.lookup(), "", linkFailType()), null)
  }
  catch (error: LinkageError) {
    LinkageCell.keep(3, null, error)
  })
    .get().let { (it as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException }

private fun linkFailOnIndexCheck(p0: Any?, p1: Long, p2: Long): RuntimeException =
  (cells.get(4) ?: try {
    LinkageCell.keep(4, LinkageCell.site(linkHandle(), MethodHandles.lookup(), "", linkFailType()), null)
  }
  catch (error: LinkageError) {
    LinkageCell.keep(4, null, error)
  })
    .get().let { (it as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException }

private fun linkFailOnRemainder(p0: Any?, p1: Long, p2: Long): RuntimeException =
  (cells.get(5) ?: try {
    LinkageCell.keep(5, LinkageCell.site(linkHandle(), MethodHandles.lookup(), "", linkFailType()), null)
  }
  catch (error: LinkageError) {
    LinkageCell.keep(5, null, error)
  })
    .get().let { (it as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException }

@JvmName("getSpan")
internal fun getSpan(index: Int, elements: List<Any?>, count: Int): Int {
  val following = elements.drop(index + 1)
  val key = 61794858356710L
  // The linked array is only tested against null
  val specIndex = linkInts(-3842077456771099693L, key)
  var position = 0
  var found = -1
  for (value in following) {
    if (specIndex == null) {
      found = 0
      break
    }
    val present = try {
      value != null
    }
    catch (e: RuntimeException) {
      throw linkFailOnElementCheck(e, -3893077744945879167L, key)
    }
    try {
      if (present) {
        found = position
        break
      }
    }
    catch (e: RuntimeException) {
      throw linkFailOnMatch(e, -3893077744945879167L, key)
    }
    position++
  }
  val spansToMatch = try {
    specIndex == null || found >= 0
  }
  catch (e: RuntimeException) {
    val wrapped = try {
      throw linkFailOnIndexCheck(e, -3893077744945879167L, key)
    }
    catch (thrown: RuntimeException) {
      thrown
    }
    throw linkFailOnRemainder(wrapped, -3893077744945879167L, key)
  }
  if (spansToMatch) {
    return found + 1
  }
  // No later element is set: span the rest of the count
  return try {
    count - index
  }
  catch (e: RuntimeException) {
    throw linkFailOnRemainder(e, -3893077744945879167L, key)
  }
}
