package com.jetbrains.rdserver.codeInsight

import com.intellij.ui.LightweightHint
import com.jetbrains.rd.ide.model.k
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal class GuestHintManagerShowHintWithContext3(
  private val hint: LightweightHint,
  private val onHintHidden: Runnable?,
  private val hintLifetime: LifetimeDefinition,
) : kotlin.jvm.functions.Function1<Unit, Unit> {
    override fun invoke(it: Unit) {
        val key = 88434531538645L
        val flag = hintFlag(-7916443084450937061L, key)
        // Runtime exceptions pass through the dynamically linked exception sites before leaving
        val runnable = try {
            hint.hide()
            if (flag != 0) onHintHidden else null
        } catch (e: RuntimeException) {
            val caught = try {
                throw wrapCaught(e, -7804832071311665454L, key)
            } catch (e2: RuntimeException) {
                e2
            }
            throw wrapRethrown(caught, -7804832071311665454L, key)
        }
        try {
            runnable?.run()
        } catch (e: RuntimeException) {
            throw wrapRethrown(e, -7804832071311665454L, key)
        }
        hintLifetime.terminate()
    }
    private fun passThrough(e: RuntimeException): RuntimeException = e

    companion object {
        // Linked through the bootstrap method on k on first use
        private fun hintFlag(p0: Long, p1: Long): Int {
            val linked = Linkage.cells.get(0) ?: try {
                Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(0, null, error)
            }
            return (linked.get() as CallSite).target.invokeExact(p0, p1) as Int
        }

        private fun bootstrapHandle(): MethodHandle {
            val linked = Linkage.cells.get(1) ?: try {
                Linkage.keep(1, MethodHandles.lookup().findStatic(k::class.java, "a", bootstrapType()), null)
            } catch (error: ReflectiveOperationException) {
                Linkage.keep(1, null, Linkage.failure(error))
            } catch (error: LinkageError) {
                Linkage.keep(1, null, error)
            }
            return linked.get() as MethodHandle
        }

        private fun bootstrapType(): MethodType {
            val parameters = arrayOf<Class<*>?>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        private fun flagType(): MethodType {
            val parameters = arrayOf<Class<*>?>(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
            return MethodType.methodType(Int::class.javaPrimitiveType, parameters)
        }

        private fun wrapCaught(p0: Any, p1: Long, p2: Long): RuntimeException {
            val linked = Linkage.cells.get(2) ?: try {
                Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(2, null, error)
            }
            return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
        }

        private fun exceptionType(): MethodType {
            val parameters = arrayOf<Class<*>?>(Any::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
            return MethodType.methodType(RuntimeException::class.java, parameters)
        }

        private fun wrapRethrown(p0: Any, p1: Long, p2: Long): RuntimeException {
            val linked = Linkage.cells.get(3) ?: try {
                Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(3, null, error)
            }
            return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
        }
    }

    private class Linkage(private val value: Any?, private val error: LinkageError?) {
        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            val cells = AtomicReferenceArray<Linkage>(4)

            fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
                cells.compareAndSet(cell, null, Linkage(value, error))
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
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            fun failure(thrown: ReflectiveOperationException): LinkageError {
                val cause = thrown.cause
                if (cause is LinkageError) {
                    return cause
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
                error.initCause(thrown.cause ?: thrown)
                return error
            }
        }
    }
}
