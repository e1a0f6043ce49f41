package com.jetbrains.rd.platform.util

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.BootstrapLinkageHolder
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReferenceArray

internal class RdTaskUtilToRdTaskClosure1x2<T>(private val rdTask: RdTask<T>) : (Throwable) -> Unit {
    // Caches bootstrapped call sites per cell; a failed link is kept and rethrown on every use.
    private class CallSiteLinker(val value: Any?, val error: LinkageError?) {
        fun get(): Any? {
            if (error != null) throw error
            return value
        }

        object Keep {
            operator fun invoke(cell: Int, value: Any?, error: LinkageError?): CallSiteLinker? {
                CallSiteLinker.cells.compareAndSet(cell, null, CallSiteLinker(value, error))
                return CallSiteLinker.cells[cell]
            }
        }

        object ToMethodType {
            operator fun invoke(returnType: Class<*>, vararg parameters: Class<*>): MethodType {
                return MethodType.methodType(returnType, parameters)
            }
        }

        object BootstrapType {
            operator fun invoke(): MethodType {
                val parameters: Array<Class<*>> =
                    arrayOf(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
                return MethodType.methodType(CallSite::class.java, parameters)
            }
        }

        object BootstrapHandle {
            operator fun invoke(): MethodHandle {
                var linked: CallSiteLinker? = CallSiteLinker.cells[1]
                if (linked == null) {

                    try {
                        linked = Keep(
                            1, MethodHandles.lookup().findStatic(
                                BootstrapLinkageHolder::class.java, "a", BootstrapType()
                            ), null
                        )
                    } catch (broken: ReflectiveOperationException) {
                        linked = Keep(1, null, Failure(broken))
                    } catch (broken: LinkageError) {
                        linked = Keep(1, null, broken)
                    }
                }
                return linked!!.get() as MethodHandle
            }
        }

        object Site {
            operator fun invoke(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    val made = bootstrap.invokeWithArguments(*arguments)
                    if (made !is CallSite) throw ClassCastException()
                    if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
                    return made
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }
        }

        object Constant {
            operator fun invoke(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
                    return MethodHandles.identity(arguments[2] as Class<*>).invoke(
                        bootstrap.invokeWithArguments(*arguments)
                    )
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }
        }

        object Failure {
            operator fun invoke(thrown: ReflectiveOperationException): LinkageError {
                if (thrown.cause is LinkageError) return thrown.cause as LinkageError
                var error: LinkageError = IncompatibleClassChangeError(thrown.message)
                if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
                if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
                if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
                error.initCause(if (thrown.cause == null) thrown else thrown.cause)
                return error
            }
        }

        object Pass {
            operator fun invoke(thrown: Throwable): RuntimeException {
                throw thrown
            }
        }

        companion object {
            val cells = AtomicReferenceArray<CallSiteLinker?>(6)
        }
    }

    override fun invoke(error: Throwable) {
        val l = 69158804477404L
        val flowToken = linkStrings(6247719037049025403L, l)
        val cancelled = try {
            try {
                flowToken != null && error is CancellationException
            } catch (e3: CancellationException) {
                throw linkCancellation1(e3, 5863508850217455447L, l)
            }
        } catch (e2: CancellationException) {
            throw linkCancellation2(e2, 5863508850217455447L, l)
        }
        try {
            try {
                if (cancelled || error is ProcessCanceledException) {
                    rdTask.result.set(RdTaskResult.Cancelled())
                    if (flowToken != null) return
                }
            } catch (e2: CancellationException) {
                throw linkCancellation3(e2, 5863508850217455447L, l)
            }
            rdTask.result.set(RdTaskResult.Fault(error))
        } catch (e1: CancellationException) {
            throw linkCancellation4(e1, 5863508850217455447L, l)
        }
    }

    companion object {
        private fun linkStrings(key: Long, salt: Long): Array<String>? {
            var linked: CallSiteLinker? = CallSiteLinker.cells[0]
            if (linked == null) {

                try {
                    linked = CallSiteLinker.Keep(
                        0, CallSiteLinker.Site(
                            CallSiteLinker.BootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            CallSiteLinker.ToMethodType(Array<String>::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        ), null
                    )
                } catch (broken: LinkageError) {
                    linked = CallSiteLinker.Keep(0, null, broken)
                }
            }
            try {
                return (linked!!.get() as CallSite).target.invokeExact(key, salt) as Array<String>?
            } catch (thrown: Throwable) {
                throw CallSiteLinker.Pass(thrown)
            }
        }

        private fun linkCancellation1(e: Any?, key: Long, salt: Long): CancellationException {
            var linked: CallSiteLinker? = CallSiteLinker.cells[2]
            if (linked == null) {

                try {
                    linked = CallSiteLinker.Keep(
                        2, CallSiteLinker.Site(
                            CallSiteLinker.BootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            CallSiteLinker.ToMethodType(
                                CancellationException::class.java,
                                Any::class.java,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE
                            )
                        ), null
                    )
                } catch (broken: LinkageError) {
                    linked = CallSiteLinker.Keep(2, null, broken)
                }
            }
            try {
                return (linked!!.get() as CallSite).target.invokeExact(e, key, salt) as CancellationException
            } catch (thrown: Throwable) {
                throw CallSiteLinker.Pass(thrown)
            }
        }

        private fun linkCancellation2(e: Any?, key: Long, salt: Long): CancellationException {
            var linked: CallSiteLinker? = CallSiteLinker.cells[3]
            if (linked == null) {

                try {
                    linked = CallSiteLinker.Keep(
                        3, CallSiteLinker.Site(
                            CallSiteLinker.BootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            CallSiteLinker.ToMethodType(
                                CancellationException::class.java,
                                Any::class.java,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE
                            )
                        ), null
                    )
                } catch (broken: LinkageError) {
                    linked = CallSiteLinker.Keep(3, null, broken)
                }
            }
            try {
                return (linked!!.get() as CallSite).target.invokeExact(e, key, salt) as CancellationException
            } catch (thrown: Throwable) {
                throw CallSiteLinker.Pass(thrown)
            }
        }

        private fun linkCancellation3(e: Any?, key: Long, salt: Long): CancellationException {
            var linked: CallSiteLinker? = CallSiteLinker.cells[4]
            if (linked == null) {

                try {
                    linked = CallSiteLinker.Keep(
                        4, CallSiteLinker.Site(
                            CallSiteLinker.BootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            CallSiteLinker.ToMethodType(
                                CancellationException::class.java,
                                Any::class.java,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE
                            )
                        ), null
                    )
                } catch (broken: LinkageError) {
                    linked = CallSiteLinker.Keep(4, null, broken)
                }
            }
            try {
                return (linked!!.get() as CallSite).target.invokeExact(e, key, salt) as CancellationException
            } catch (thrown: Throwable) {
                throw CallSiteLinker.Pass(thrown)
            }
        }

        private fun linkCancellation4(e: Any?, key: Long, salt: Long): CancellationException {
            var linked: CallSiteLinker? = CallSiteLinker.cells[5]
            if (linked == null) {

                try {
                    linked = CallSiteLinker.Keep(
                        5, CallSiteLinker.Site(
                            CallSiteLinker.BootstrapHandle(),
                            MethodHandles.lookup(),
                            "",
                            CallSiteLinker.ToMethodType(
                                CancellationException::class.java,
                                Any::class.java,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE
                            )
                        ), null
                    )
                } catch (broken: LinkageError) {
                    linked = CallSiteLinker.Keep(5, null, broken)
                }
            }
            try {
                return (linked!!.get() as CallSite).target.invokeExact(e, key, salt) as CancellationException
            } catch (thrown: Throwable) {
                throw CallSiteLinker.Pass(thrown)
            }
        }
    }
}
