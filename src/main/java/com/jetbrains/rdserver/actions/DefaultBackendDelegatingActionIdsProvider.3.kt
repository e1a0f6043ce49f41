package com.jetbrains.rdserver.actions

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

// Linked call-site helpers and their lazy linkage cache.
internal class DefaultBackendDelegatingActionIdsProvider(
) : BackendDelegatingActionIdsProvider {
    companion object {
      private fun intsFromCell6(first: Long, second: Long): IntArray {
        var link = CallSiteLink.cells.get(6)
        if (link == null) {
          link = try {
            CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeInts()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(6, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(first, second) as IntArray
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell7(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(7)
        if (link == null) {
          link = try {
            CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(7, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell8(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(8)
        if (link == null) {
          link = try {
            CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(8, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell9(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(9)
        if (link == null) {
          link = try {
            CallSiteLink.keep(9, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(9, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell10(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(10)
        if (link == null) {
          link = try {
            CallSiteLink.keep(10, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(10, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell11(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(11)
        if (link == null) {
          link = try {
            CallSiteLink.keep(11, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(11, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell12(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(12)
        if (link == null) {
          link = try {
            CallSiteLink.keep(12, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(12, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun intsFromCell13(first: Long, second: Long): IntArray {
        var link = CallSiteLink.cells.get(13)
        if (link == null) {
          link = try {
            CallSiteLink.keep(13, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeInts()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(13, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(first, second) as IntArray
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell14(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(14)
        if (link == null) {
          link = try {
            CallSiteLink.keep(14, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(14, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell15(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(15)
        if (link == null) {
          link = try {
            CallSiteLink.keep(15, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(15, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell16(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(16)
        if (link == null) {
          link = try {
            CallSiteLink.keep(16, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(16, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell17(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(17)
        if (link == null) {
          link = try {
            CallSiteLink.keep(17, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(17, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell18(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(18)
        if (link == null) {
          link = try {
            CallSiteLink.keep(18, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(18, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell19(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(19)
        if (link == null) {
          link = try {
            CallSiteLink.keep(19, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(19, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell20(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(20)
        if (link == null) {
          link = try {
            CallSiteLink.keep(20, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(20, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell21(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(21)
        if (link == null) {
          link = try {
            CallSiteLink.keep(21, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(21, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell22(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(22)
        if (link == null) {
          link = try {
            CallSiteLink.keep(22, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(22, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell23(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(23)
        if (link == null) {
          link = try {
            CallSiteLink.keep(23, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(23, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell24(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(24)
        if (link == null) {
          link = try {
            CallSiteLink.keep(24, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(24, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun intsFromCell25(first: Long, second: Long): IntArray {
        var link = CallSiteLink.cells.get(25)
        if (link == null) {
          link = try {
            CallSiteLink.keep(25, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeInts()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(25, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(first, second) as IntArray
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell26(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(26)
        if (link == null) {
          link = try {
            CallSiteLink.keep(26, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(26, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell27(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(27)
        if (link == null) {
          link = try {
            CallSiteLink.keep(27, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(27, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell28(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(28)
        if (link == null) {
          link = try {
            CallSiteLink.keep(28, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(28, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell29(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(29)
        if (link == null) {
          link = try {
            CallSiteLink.keep(29, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(29, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell30(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(30)
        if (link == null) {
          link = try {
            CallSiteLink.keep(30, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(30, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell31(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(31)
        if (link == null) {
          link = try {
            CallSiteLink.keep(31, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "A", siteTypeRuntime()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(31, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }
    }

    // Holds either a linked call site or the linkage error for one cache cell.
    private class CallSiteLink(val value: Any?, val error: LinkageError?) {
      companion object {
        val cells = AtomicReferenceArray<CallSiteLink>(32)

        fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLink {
          cells.compareAndSet(cell, null, CallSiteLink(value, error))
          return cells.get(cell)
        }

        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
          try {
            val made = bootstrap.invokeWithArguments(*arguments)
            if (made !is CallSite) {
              throw ClassCastException()
            }
            if (made.target.type() != arguments[2]) {
              throw WrongMethodTypeException()
            }
            return made
          }
          catch (error: Error) {
            throw error
          }
          catch (failure: Throwable) {
            throw BootstrapMethodError(failure)
          }
        }

        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
          try {
            if (bootstrap.type().parameterCount() < 2
                || bootstrap.type().parameterType(0) !== MethodHandles.Lookup::class.java) {
              throw BootstrapMethodError()
            }
            return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
          }
          catch (error: Error) {
            throw error
          }
          catch (failure: Throwable) {
            throw BootstrapMethodError(failure)
          }
        }

        fun failure(failure: ReflectiveOperationException): LinkageError {
          val cause = failure.cause
          if (cause is LinkageError) {
            return cause
          }
          var error = IncompatibleClassChangeError(failure.message)
          if (failure is IllegalAccessException) error = IllegalAccessError(failure.message)
          if (failure is NoSuchMethodException) error = NoSuchMethodError(failure.message)
          if (failure is NoSuchFieldException) error = NoSuchFieldError(failure.message)
          error.initCause(failure.cause ?: failure)
          return error
        }

        // Rethrows the throwable unchanged.
        fun pass(failure: Throwable): Nothing {
          throw failure
        }
      }

      fun get(): Any? {
        if (error != null) {
          throw error
        }
        return value
      }
    }
}
