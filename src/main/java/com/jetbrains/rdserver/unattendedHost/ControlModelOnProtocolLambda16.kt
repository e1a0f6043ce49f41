package com.jetbrains.rdserver.unattendedHost

import com.intellij.ui.LicensingFacade
import com.jetbrains.rd.ide.model.BootstrapHost
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal object ControlModelOnProtocolLambda16 : Function1<String, Unit> {

    override fun invoke(jsonStr: String) {
        reportLicensing(
            licensing = fetchLicensing(
                account = jsonStr,
                seed = 5765150175973031813L,
                sessionCount = 73070782862223L
            ),
            seed = 5765093525903277722L,
            sessionCount = 73070782862223L
        )
    }

    private fun reportLicensing(licensing: LicensingFacade?, seed: Long, sessionCount: Long) {
        var linked = Linkage.cells.get(0)
        if (linked == null) {
            linked = try {
                Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", reportType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(0, null, error)
            }
        }
        try {
            LicensingFacade.setInstance(licensing)
        } catch (thrown: Throwable) {
            throw Linkage.pass(thrown)
        }
    }

    private fun bootstrapHandle(): MethodHandle {
        var linked = Linkage.cells.get(1)
        if (linked == null) {
            linked = try {
                Linkage.keep(1, MethodHandles.lookup().findStatic(BootstrapHost::class.java, "a", bootstrapType()), null)
            } catch (error: ReflectiveOperationException) {
                Linkage.keep(1, null, Linkage.failure(error))
            } catch (error: LinkageError) {
                Linkage.keep(1, null, error)
            }
        }
        return linked.get() as MethodHandle
    }

    private fun bootstrapType(): MethodType {
        return MethodType.methodType(
            CallSite::class.java, arrayOf<Class<*>>(
                MethodHandles.Lookup::class.java,
                String::class.java,
                MethodType::class.java
            )
        )
    }

    private fun reportType(): MethodType {
        return MethodType.methodType(
            Void.TYPE,
            arrayOf<Class<*>>(
                LicensingFacade::class.java,
                Long::class.java,
                Long::class.java
            )
        )
    }

    private fun fetchLicensing(account: Any, seed: Long, sessionCount: Long): LicensingFacade? {
        var linked = Linkage.cells.get(2)
        if (linked == null) {
            linked = try {
                Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fetchType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(2, null, error)
            }
        }
        try {
            return LicensingFacade.fromJson(account as String)
        } catch (thrown: Throwable) {
            throw Linkage.pass(thrown)
        }
    }

    private fun fetchType(): MethodType {
        return MethodType.methodType(
            LicensingFacade::class.java,
            arrayOf<Class<*>>(
                Any::class.java,
                Long::class.java,
                Long::class.java
            )
        )
    }

    // Lazily resolved call sites; a link failure is kept and rethrown on every later use
    private class Linkage(val value: Any?, val error: LinkageError?) {

        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            val cells = AtomicReferenceArray<Linkage>(3)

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

            fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java
                    ) {
                        throw BootstrapMethodError()
                    }
                    return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            fun failure(thrown: ReflectiveOperationException): LinkageError {
                if (thrown.cause is LinkageError) {
                    return thrown.cause as LinkageError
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
                error.initCause(if (thrown.cause == null) thrown else thrown.cause)
                return error
            }

            fun pass(thrown: Throwable): RuntimeException {
                throw thrown
            }
        }
    }
}
