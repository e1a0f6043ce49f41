package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.components.fields.ExtendableTextField
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ide.model.BootstrapHost
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.toProtocolModel
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

class ExtendableTextFieldConverter : RdConverter<ExtendableTextField> {
  override fun convert(component: ExtendableTextField, trackOptions: TrackOptions, lifetime: Lifetime): BeControl =
    JTextFieldConverter.getBeTextBox(component, lifetime, trackOptions).also { beTextBox ->
      updateIcons(beTextBox, component, lifetime)
      with(ComponentPropertiesTrackerUtil) { component.trackComponentNamedProperty(decryptString(-1652761966, 1652752423, 1652769882), trackOptions, lifetime) { updateIcons(beTextBox, component, lifetime) } }
    }

  private fun updateIcons(beTextBox: BeTextBox, component: ExtendableTextField, lifetime: Lifetime) {
    val classKey = 47898657938414L
    val flowKeys = loadFlowKeys(-2403196744084600869L, classKey)
    beTextBox.leftActions.set(emptyList())
    beTextBox.rightActions.set(emptyList())

    val extensions = guarded(classKey, 2) {
      if (flowKeys == null) return
      component.extensions
    } ?: return
    for (extension in extensions) {
      val icon = extension.getIcon(false)?.let { guarded(classKey, 5) { it.toProtocolModel() } } ?: continue

      if (guarded(classKey, 7, 9, 10, 11) { extension.isIconBeforeText }) {
        val actions = guarded(classKey, 9, 10, 11) { beTextBox.leftActions.valueOrNull }
          ?.let { guarded(classKey, 11) { it.toMutableList() } } ?: mutableListOf()
        actions.add(
          button(icon, lifetime) { extension.actionOnClick.run() }
        )
        beTextBox.leftActions.set(actions)
      }
      else {
        val actions = beTextBox.rightActions.valueOrNull?.let { guarded(classKey, 13) { it.toMutableList() } } ?: mutableListOf()
        actions.add(
          button(icon, lifetime) { extension.actionOnClick.run() }
        )
        beTextBox.rightActions.set(actions)
      }
    }
  }

  // Runs the block; a runtime exception from it is passed through the given linked sites before it is thrown.
  private inline fun <T> guarded(classKey: Long, vararg cells: Int, block: () -> T): T =
    try {
      block()
    }
    catch (e: RuntimeException) {
      throw rethrowThrough(e, classKey, cells)
    }

  // Every site but the last gets the exception the previous one returned or threw; the last one's result is thrown.
  private fun rethrowThrough(thrown: RuntimeException, classKey: Long, cells: IntArray): RuntimeException {
    var current = thrown
    for (index in 0 until cells.size - 1) {
      current = try {
        exceptionSite(cells[index], current, -2465589057010727049L, classKey)
      }
      catch (e: RuntimeException) {
        e
      }
    }
    return exceptionSite(cells[cells.size - 1], current, -2465589057010727049L, classKey)
  }

  private fun loadFlowKeys(siteKey: Long, classKey: Long): IntArray? {
    var linked = Linkage.cells.get(0)
    if (linked == null) {
      linked = try {
        Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flowKeysType()), null)
      }
      catch (error: LinkageError) {
        Linkage.keep(0, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeWithArguments(siteKey, classKey) as IntArray?
    }
    catch (thrown: Throwable) {
      throw Linkage.pass(thrown)
    }
  }

  private fun exceptionSite(cell: Int, exception: Any?, siteKey: Long, classKey: Long): RuntimeException {
    var linked = Linkage.cells.get(cell)
    if (linked == null) {
      linked = try {
        Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
      }
      catch (error: LinkageError) {
        Linkage.keep(cell, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeWithArguments(exception, siteKey, classKey) as RuntimeException
    }
    catch (thrown: Throwable) {
      throw Linkage.pass(thrown)
    }
  }

  private fun bootstrapHandle(): MethodHandle {
    var linked = Linkage.cells.get(1)
    if (linked == null) {
      linked = try {
        Linkage.keep(1, MethodHandles.lookup().findStatic(BootstrapHost::class.java, "a", bootstrapType()), null)
      }
      catch (error: ReflectiveOperationException) {
        Linkage.keep(1, null, Linkage.failure(error))
      }
      catch (error: LinkageError) {
        Linkage.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle
  }

  private fun bootstrapType(): MethodType {
    val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
    return MethodType.methodType(CallSite::class.java, parameters)
  }

  private fun flowKeysType(): MethodType {
    val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
    return MethodType.methodType(IntArray::class.java, parameters)
  }

  private fun exceptionType(): MethodType {
    val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
    return MethodType.methodType(RuntimeException::class.java, parameters)
  }

  // Lazily linked call sites and handles, one cell each; a linkage failure is kept and rethrown on every use.
  private class Linkage(private val value: Any?, private val error: LinkageError?) {
    fun get(): Any? {
      if (error != null) throw error
      return value
    }

    companion object {
      val cells = AtomicReferenceArray<Linkage?>(15)

      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)!!
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)
          if (made !is CallSite) throw ClassCastException()
          if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
          return made
        }
        catch (error: Error) {
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
            throw BootstrapMethodError()
          }
          return MethodHandles.identity(arguments[2] as Class<*>).invokeWithArguments(bootstrap.invokeWithArguments(*arguments))
        }
        catch (error: Error) {
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      fun failure(thrown: ReflectiveOperationException): LinkageError {
        val cause = thrown.cause
        if (cause is LinkageError) return cause
        var error: LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
        if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
        if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
        error.initCause(thrown.cause ?: thrown)
        return error
      }

      fun pass(thrown: Throwable): RuntimeException = throw thrown
    }
  }

  companion object {
    private val chunkMasks = intArrayOf(25, 5, 122, 23, 25, 58, 27)

    private val mixTable = intArrayOf(
      102, 68, 115, 9, 234, 51, 129, 67, 211, 230,
      14, 75, 72, 33, 142, 170, 252, 247, 212, 217,
      38, 42, 171, 70, 228, 208, 141, 133, 83, 96,
      118, 123, 114, 161, 108, 100, 1, 238, 179, 113,
      244, 107, 130, 105, 6, 3, 196, 95, 163, 255,
      198, 240, 177, 104, 128, 91, 221, 17, 0, 50,
      168, 199, 62, 69, 84, 250, 233, 206, 153, 154,
      178, 202, 11, 5, 139, 131, 61, 246, 87, 152,
      25, 40, 184, 125, 186, 188, 94, 58, 227, 167,
      109, 148, 164, 237, 7, 144, 16, 135, 120, 222,
      31, 243, 175, 160, 81, 19, 77, 245, 119, 213,
      204, 214, 36, 191, 195, 63, 10, 218, 73, 78,
      93, 189, 215, 187, 56, 112, 74, 216, 140, 165,
      146, 41, 159, 203, 236, 86, 111, 103, 155, 30,
      122, 166, 8, 253, 116, 98, 220, 15, 4, 23,
      92, 241, 28, 82, 147, 193, 205, 18, 138, 76,
      79, 145, 251, 172, 71, 34, 46, 126, 99, 60,
      174, 182, 97, 65, 194, 162, 229, 185, 29, 158,
      197, 80, 232, 24, 180, 54, 88, 57, 37, 32,
      226, 156, 53, 101, 224, 64, 90, 48, 66, 169,
      200, 21, 190, 132, 106, 39, 248, 55, 117, 210,
      149, 239, 134, 26, 183, 235, 201, 209, 225, 176,
      43, 242, 136, 49, 20, 150, 27, 45, 35, 249,
      12, 52, 181, 22, 254, 110, 13, 137, 223, 151,
      157, 44, 219, 207, 89, 173, 85, 2, 121, 192,
      231, 127, 47, 124, 143, 59
    )

    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decryptedCache: Array<String?> = arrayOfNulls(5)

    // Each packed block is a run of length-prefixed chunks, masked with the block key and a seven-step pattern.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(5)
      var count = 0
      for ((packed, firstLength, blockKey) in listOf(Triple("\u001b\u0007x\u0015\u001b8\u0019\u001b\u0007", 9, 47), Triple("\u0002\u001ea\u000c\u0002!\u0000\u0002\u001ea\u000c\u0002!\u0000\u0002\u001ea\u000c\u0001\u0002\u0012u\u00b0a\u00f77\u00e7\u00bd\u00b9\u00093\u00a9^\u0097\u00c9x\u00f2\u008c \u0001\u0002", 18, 54))) {
        var length = firstLength
        var offset = 0
        while (true) {
          val chars = packed.substring(offset, offset + length).toCharArray()
          var position = 0
          do {
            chars[position] = (chars[position].code xor (blockKey xor chunkMasks[position % 7])).toChar()
            position++
          } while (position < chars.size)
          strings[count++] = String(chars).intern()
          offset += length
          if (offset >= packed.length) break
          length = packed[offset].code
          offset++
        }
      }
      return strings
    }

    @JvmStatic
    private fun decryptString(
      idx: Int,
      xorSalt: Int,
      p: Int
    ): String {
      val xor16: Int = idx xor p xor 0xffff9ecb.toInt()
      val seed = xor16 and 65535

      val cached = decryptedCache[seed]
      if (cached != null) return cached

      val chars = encryptedStrings[seed]!!.toCharArray()
      val mix = mixTable[chars[0].code and 0xff]
      val salt = xorSalt xor p
      var evenKey = (salt and 0xff) - mix
      if (evenKey < 0) evenKey += 256
      var oddKey = ((salt and 0xffff) ushr 8) - mix
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate running keys, each fed by the character just decoded.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }

      val computed = String(chars).intern()
      decryptedCache[seed] = computed
      return computed
    }

    private fun passThrough(e: RuntimeException): RuntimeException = e
  }
}
