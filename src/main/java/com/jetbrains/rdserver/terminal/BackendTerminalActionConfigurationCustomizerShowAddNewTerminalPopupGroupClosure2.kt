package com.jetbrains.rdserver.terminal

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.terminal.ui.TerminalWidget
import com.jetbrains.rd.ide.model.k
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.function.Supplier
import javax.swing.Icon
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

class BackendTerminalActionConfigurationCustomizerShowAddNewTerminalPopupGroupClosure2 internal constructor(
  private val startTerminalWidget: () -> TerminalWidget,
  text: Supplier<@Nls String>,
  icon: Icon?,
) : DumbAwareAction(text, icon) {

  override fun actionPerformed(e: AnActionEvent) {
    // Value resolved through an invokedynamic call site bootstrapped by k.a
    val flag = linkSite(3059145114540163771L, 62995689319537L)

    // The widget is started and retitled whatever the flag is, before the project check can return
    // early.
    val terminalWidget = startTerminalWidget()
    terminalWidget.terminalTitle.change(BackendTerminalActionConfigurationCustomizerShowAddNewTerminalPopupGroupActionPerformedClosure2x1)

    if (flag != 0) {
      // Without a project, nothing is shared, but the started terminal stays open.
      val project = e.project ?: return

      val container = if (flag != 0) TerminalToolWindowManager.getInstance(project).getContainer(terminalWidget) else null
      val content = container?.content

      if (flag != 0 && content != null) {
        BackendShareTerminalAction().actionPerformedInTerminalToolWindow(e, project, content, terminalWidget)
      }
    }
  }

  private fun linkSite(p0: Long, p1: Long): Int {
    var linked = Linkage.cells.get(0)
    if (linked == null) {
      linked = try {
        Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", callType()), null)
      } catch (error: LinkageError) {
        Linkage.keep(0, null, error)
      }
    }
    try {
      // The Int cast fixes the exact call type as (long, long) -> int, which must equal callType
      // or invokeExact throws WrongMethodTypeException.
      return (linked.get() as CallSite).target.invokeExact(p0, p1) as Int
    } catch (thrown: Throwable) {
      // Rethrows the original throwable unchanged, checked or not; pass never returns normally.
      throw Linkage.pass<Throwable>(thrown)
    }
  }

  private fun bootstrapHandle(): MethodHandle {
    var linked = Linkage.cells.get(1)
    if (linked == null) {
      linked = try {
        Linkage.keep(1, MethodHandles.lookup().findStatic(k::class.java, "a", bootstrapType()), null)
      } catch (error: ReflectiveOperationException) {
        Linkage.keep(1, null, Linkage.failure(error))
      } catch (error: LinkageError) {
        Linkage.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle
  }

  private fun bootstrapType(): MethodType {
    val parameters: Array<Class<*>> = arrayOf(
      MethodHandles.Lookup::class.java,
      String::class.java,
      MethodType::class.java
    )
    return MethodType.methodType(CallSite::class.java, *parameters)
  }

  private fun callType(): MethodType {
    val parameters: Array<Class<*>> = arrayOf(java.lang.Long.TYPE, java.lang.Long.TYPE)
    return MethodType.methodType(Integer.TYPE, *parameters)
  }

  private class Linkage private constructor(private val value: Any?, private val error: LinkageError?) {
    fun get(): Any? {
      // A cached failure is thrown again on every later call instead of linking once more.
      if (error != null) throw error
      return value
    }

    companion object {
      /**
       * Cell 0 holds the call site and cell 1 holds the bootstrap handle.
       */
      val cells = AtomicReferenceArray<Linkage?>(2)

      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        // Only the first result stored in a cell is kept, so threads racing here all get the same
        // outcome, and a failure is cached just like a success.
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)!!
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any): Any {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)
          if (made !is CallSite) throw ClassCastException()
          // arguments[2] is the MethodType passed after the lookup and the name, so the site's
          // target must match the requested call type.
          if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
          return made
        } catch (error: Error) {
          throw error
        } catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      fun constant(bootstrap: MethodHandle, vararg arguments: Any): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java)
            throw BootstrapMethodError()

          return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        } catch (error: Error) {
          throw error
        } catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * A LinkageError cause is returned as it is; any other reflective failure becomes the
       * matching LinkageError subtype.
       */
      fun failure(thrown: ReflectiveOperationException): LinkageError {
        val cause = thrown.cause
        if (cause is LinkageError) return cause

        var error: LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
        if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
        if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
        error.initCause(cause ?: thrown)

        return error
      }

      @Suppress("UNCHECKED_CAST")
      fun <T : Throwable> pass(thrown: Throwable): RuntimeException {
        throw thrown as T
      }
    }
  }
}
