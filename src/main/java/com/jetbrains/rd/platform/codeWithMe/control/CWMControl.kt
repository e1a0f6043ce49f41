package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.project.Project
import com.intellij.ui.ExperimentalUI
import com.jetbrains.rd.ide.model.IdeModelBootstrap
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import net.miginfocom.swing.MigLayout
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.JComponent

class CWMControl {
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)
  private val circles = CWMCirclesPane()
  private var project: Project? = null

  companion object {
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>
    private val KEY_TABLE: IntArray = intArrayOf(34, 147, 171, 18, 150, 14, 101, 201, 244, 212, 129, 98, 54, 24, 188, 179, 172, 42, 135, 239, 146, 227, 155, 73, 52, 89, 214, 71, 204, 79, 123, 206, 99, 51, 149, 46, 253, 0, 49, 192, 40, 247, 246, 38, 234, 122, 68, 110, 88, 56, 119, 236, 178, 189, 70, 82, 161, 25, 187, 1, 218, 90, 53, 22, 5, 6, 59, 215, 249, 153, 191, 126, 226, 238, 141, 157, 194, 58, 243, 50, 133, 145, 9, 210, 114, 47, 208, 76, 113, 143, 17, 241, 180, 19, 7, 66, 21, 63, 156, 67, 35, 175, 62, 224, 127, 2, 77, 163, 36, 220, 190, 216, 205, 202, 100, 118, 44, 222, 131, 235, 233, 37, 105, 137, 117, 160, 11, 33, 139, 60, 219, 195, 65, 97, 217, 225, 207, 229, 75, 87, 144, 106, 186, 120, 85, 185, 130, 83, 136, 223, 162, 251, 81, 92, 57, 203, 28, 27, 182, 138, 184, 209, 41, 93, 250, 193, 12, 228, 72, 183, 252, 121, 94, 165, 104, 109, 45, 102, 166, 148, 164, 240, 64, 168, 91, 134, 181, 159, 231, 107, 154, 199, 69, 86, 116, 26, 200, 167, 43, 78, 23, 10, 29, 32, 255, 132, 96, 61, 84, 211, 237, 4, 125, 158, 111, 95, 248, 177, 176, 112, 31, 55, 108, 232, 198, 221, 245, 173, 140, 39, 30, 169, 74, 242, 8, 15, 16, 103, 128, 213, 230, 174, 142, 196, 170, 152, 80, 20, 3, 151, 48, 124, 197, 254, 115, 13)

    private class LinkageCell(
      private val value: Any?,
      private val error: LinkageError?
    ) {
      fun get(): Any? {
        if (error != null) {
          throw error
        }
        return value
      }

      companion object {
        val cells = AtomicReferenceArray<LinkageCell?>(16)

        fun keep(cellIndex: Int, value: Any?, error: LinkageError?): LinkageCell? {
          cells.compareAndSet(cellIndex, null, LinkageCell(value, error))
          return cells.get(cellIndex)
        }

        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
          try {
            val result = bootstrap.invokeWithArguments(*arguments)
            if (result !is CallSite) {
              throw ClassCastException()
            }
            if (result.target.type() != arguments[2]) {
              throw WrongMethodTypeException()
            }
            return result
          } catch (thrown: Error) {
            throw thrown
          } catch (thrown: Throwable) {
            throw BootstrapMethodError(thrown)
          }
        }

        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
          try {
            if (bootstrap.type().parameterCount() < 2 ||
                bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
              throw BootstrapMethodError()
            }
            return MethodHandles.identity(arguments[2] as Class<*>)
              .invoke(bootstrap.invokeWithArguments(*arguments))
          } catch (thrown: Error) {
            throw thrown
          } catch (thrown: Throwable) {
            throw BootstrapMethodError(thrown)
          }
        }

        fun failure(thrown: ReflectiveOperationException): LinkageError {
          (thrown.cause as? LinkageError)?.let { return it }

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

        fun <T : Throwable> pass(thrown: Throwable): RuntimeException {
          throw (thrown as T)
        }
      }
    }

    init {
      // Splits the packed source into length-prefixed chunks and unmasks each one.
      val strings = arrayOfNulls<String>(3)
      var index = 0
      val source = "t\u0087\u0006\u0000\u0089\u0005\u00f4\u00das\u001fp\u00c9\u000b\u00fc\u0012|(\u0017\u00aa\u00de\u00fa\u00d8\u00ca\$0\u00c9\u008al\u00c6\u00aa\u00cc\u00e7\u00b0\u00f0\u00e4/\u0092\u00fe\u00c6s/\u0017?\u0089\u00a3wN\u00a2\u001e&c\u00ab\u00d7Y\u00d3~\u00e4\u0095\u00a0\u00f41\u00f2H,)\u001aZg\u009fx(\u00a2\u001f\u00cc\u00fc&&\u001aJ\u00e2\u00ef#\u00a8\u008d\u001e6E+'\u008a\u00fd\u00a7"
      val sourceLength = "t\u0087\u0006\u0000\u0089\u0005\u00f4\u00das\u001fp\u00c9\u000b\u00fc\u0012|(\u0017\u00aa\u00de\u00fa\u00d8\u00ca\$0\u00c9\u008al\u00c6\u00aa\u00cc\u00e7\u00b0\u00f0\u00e4/\u0092\u00fe\u00c6s/\u0017?\u0089\u00a3wN\u00a2\u001e&c\u00ab\u00d7Y\u00d3~\u00e4\u0095\u00a0\u00f41\u00f2H,)\u001aZg\u009fx(\u00a2\u001f\u00cc\u00fc&&\u001aJ\u00e2\u00ef#\u00a8\u008d\u001e6E+'\u008a\u00fd\u00a7".length
      var chunkLength = ')'.code
      var offset = -1
      while (true) {
        offset++
        val chars = source.substring(offset, offset + chunkLength).toCharArray()
        var pos = 0
        do {
          val mask = when (pos % 7) {
            0 -> 108
            1 -> 90
            2 -> 1
            3 -> 11
            4 -> 119
            5 -> 95
            else -> 14
          }
          chars[pos] = (chars[pos].code xor (17 xor mask)).toChar()
          pos++
        } while (pos < chars.size)
        strings[index++] = String(chars).intern()
        offset += chunkLength
        if (offset < sourceLength) {
          chunkLength = source[offset].code
          continue
        }
        break
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(3)
    }

    private fun identityException(e: RuntimeException): RuntimeException {
      return e
    }

    // Decodes and caches one of the packed strings; the first two seeds with the third select and unlock it.
    private fun decodeString(indexSeed: Int, keySeed: Int, sharedSeed: Int): String {
      val cacheIndex = (indexSeed xor sharedSeed xor 0xd8d8) and 0xffff
      if (decodedStrings[cacheIndex] == null) {
        val chars = encodedStrings[cacheIndex]!!.toCharArray()
        val tableKey = KEY_TABLE[chars[0].code and 0xff]
        val mixed = keySeed xor sharedSeed
        var evenKey = (mixed and 0xff) - tableKey
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - tableKey
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[cacheIndex] = String(chars).intern()
      }
      return decodedStrings[cacheIndex]!!
    }

    private fun bootstrapType(): MethodType {
      return MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
    }

    private fun exceptionType(): MethodType {
      return MethodType.methodType(RuntimeException::class.java, Any::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
    }

    private fun stringArrayType(): MethodType {
      return MethodType.methodType(Array<String>::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
    }
  }

  // The linkage calls below run on the instance so that the lookup belongs to CWMControl itself.
  private fun linkException(cell: Int, thrown: Any?, siteKey: Long, methodKey: Long): RuntimeException {
    var cachedCallSite = LinkageCell.cells.get(cell)
    if (cachedCallSite == null) {
      cachedCallSite = try {
        LinkageCell.keep(cell, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
      } catch (error: LinkageError) {
        LinkageCell.keep(cell, null, error)
      }
    }
    try {
      val site = cachedCallSite!!.get() as CallSite
      return (site.target.invokeExact(thrown, siteKey, methodKey) as RuntimeException)
    } catch (failure: Throwable) {
      throw LinkageCell.pass<RuntimeException>(failure)
    }
  }

  private fun bootstrapHandle(): MethodHandle {
    var cachedHandle = LinkageCell.cells.get(1)
    if (cachedHandle == null) {
      cachedHandle = try {
        LinkageCell.keep(1, MethodHandles.lookup().findStatic(IdeModelBootstrap::class.java, "a", bootstrapType()), null)
      } catch (thrown: ReflectiveOperationException) {
        LinkageCell.keep(1, null, LinkageCell.failure(thrown))
      } catch (thrown: LinkageError) {
        LinkageCell.keep(1, null, thrown)
      }
    }
    return cachedHandle!!.get() as MethodHandle
  }

  private fun linkStringArray(cell: Int, siteKey: Long, methodKey: Long): Array<String>? {
    var cachedCallSite = LinkageCell.cells.get(cell)
    if (cachedCallSite == null) {
      cachedCallSite = try {
        LinkageCell.keep(cell, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringArrayType()), null)
      } catch (thrown: LinkageError) {
        LinkageCell.keep(cell, null, thrown)
      }
    }
    try {
      val site = cachedCallSite!!.get() as CallSite
      return site.target.invokeExact(siteKey, methodKey) as Array<String>?
    } catch (thrown: Throwable) {
      throw LinkageCell.pass<RuntimeException>(thrown)
    }
  }

  // Yields the exception a linkage call returned, or the one it threw.
  private inline fun linkedOrThrown(link: () -> RuntimeException): RuntimeException {
    return try {
      link()
    } catch (e: RuntimeException) {
      e
    }
  }

  /**
   * Panel hosting the session user circles. Use [view] to get the panel UI component.
   */
  val view: JComponent

  private val panel = run {
    val methodKey = 83046463767641L
    // Opaque guard from the linkage runtime; null on the regular path.
    val flowToken = linkStringArray(0, 562449654195445056L, methodKey)
    val layout = MigLayout(decodeString(1023859841, -1023839635, methodKey.toInt()))
    CWMControlPanel(this, layout).apply {
      val withConstraints = try {
        flowToken != null || !ExperimentalUI.isNewUI()
      } catch (e: RuntimeException) {
        throw linkException(3, linkedOrThrown { linkException(2, e, 34034789310525834L, methodKey) }, 34034789310525834L, methodKey)
      }
      if (withConstraints) {
        try {
          this.add(circles.view, decodeString(1023859840, 1023859257, methodKey.toInt()))
        } catch (e: RuntimeException) {
          throw linkException(4, e, 34034789310525834L, methodKey)
        }
      } else {
        try {
          this.add(circles.view)
        } catch (e: RuntimeException) {
          throw linkException(3, e, 34034789310525834L, methodKey)
        }
      }
    }
  }

  init {
    view = panel
  }

  internal fun updateProject(project: Project?) {
    val methodKey = 125753604477381L
    val siteKey = -7645753525526436842L
    val flowToken = linkStringArray(5, -7903253143926224676L, methodKey)
    lifetimes.terminateCurrent()
    hideCircle()
    try {
      this.project = project
      if (flowToken == null && project == null) return
    } catch (e: RuntimeException) {
      throw linkException(6, e, siteKey, methodKey)
    }
    val openProject = try {
      val candidate = project!!
      if (candidate.isDisposed) return
      candidate
    } catch (e: RuntimeException) {
      throw linkException(7, e, siteKey, methodKey)
    }

    val userManager = UserManager.getInstance(openProject)
    val lifetime = lifetimes.next().lifetime
    showCircle(userManager)
    userManager.users.advise(lifetime) {
      updateSessionEnabled(openProject, userManager.sessionEnabled.value)
    }

    userManager.sessionEnabled.advise(lifetime) { isSessionEnabled ->
      updateSessionEnabled(openProject, isSessionEnabled)
    }
  }

  internal fun updateSessionEnabled(project: Project, isSessionEnabled: Boolean) {
    val methodKey = 117128431576836L
    val siteKey = -6690717967167237417L
    val flowToken = linkStringArray(8, -6587893260492210659L, methodKey)
    val circlesView = try {
      circles.view
    } catch (e: RuntimeException) {
      val first = linkedOrThrown { linkException(9, e, siteKey, methodKey) }
      val second = linkedOrThrown { linkException(13, first, siteKey, methodKey) }
      val third = linkedOrThrown { linkException(14, second, siteKey, methodKey) }
      throw linkException(15, third, siteKey, methodKey)
    }
    // Shown while the session is enabled, or when users are present and the system property or a sources run allows it.
    val visible = if (flowToken != null || isSessionEnabled) {
      isSessionEnabled
    } else {
      val userCount = try {
        UserManager.getInstance(project).users.size
      } catch (e: RuntimeException) {
        val first = linkedOrThrown { linkException(13, e, siteKey, methodKey) }
        val second = linkedOrThrown { linkException(14, first, siteKey, methodKey) }
        throw linkException(15, second, siteKey, methodKey)
      }
      if (userCount <= 0) {
        false
      } else {
        val enabledByProperty = try {
          java.lang.Boolean.getBoolean(decodeString(-378437666, 378446848, methodKey.toInt()))
        } catch (e: RuntimeException) {
          throw linkException(15, e, siteKey, methodKey)
        }
        enabledByProperty || try {
          PluginManagerCore.isRunningFromSources()
        } catch (e: RuntimeException) {
          throw linkException(12, linkedOrThrown { linkException(11, e, siteKey, methodKey) }, siteKey, methodKey)
        }
      }
    }
    circlesView.isVisible = visible
  }

  /**
   * Shows the user circles for the given user manager.
   *
   * @param userManager instance of UserManager to get all user information
   */
  internal fun showCircle(userManager: UserManager) {
    circles.show(userManager)
  }

  /**
   * Hides the user circles.
   */
  internal fun hideCircle() {
    circles.hide()
  }
}
