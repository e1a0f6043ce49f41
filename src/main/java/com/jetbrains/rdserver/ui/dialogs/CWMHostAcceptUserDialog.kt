package com.jetbrains.rdserver.ui.dialogs

import com.intellij.codeWithMe.ClientId
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.RoundedLineBorder
import com.intellij.util.application
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.ide.model.CallSites
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsMode
import com.jetbrains.rd.platform.codeWithMe.ui.CWMBaseAcceptUserDialog
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.limits.ConnectionLimits
import com.jetbrains.rdserver.permissions.SharedPermissionManagerListener
import com.jetbrains.rdserver.permissions.impl.SharedPermissionManager
import com.jetbrains.rdserver.permissions.ui.PermissionsDialog
import com.jetbrains.rdserver.permissions.ui.present
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities
import net.miginfocom.swing.MigLayout

class CWMHostAcceptUserDialog(project: Project, userName: String, clientId: ClientId) : CWMBaseAcceptUserDialog(project, userName, clientId, UnattendedHostManager.getInstance().isUnattendedMode) {
  private val manager = SharedPermissionManager.getInstance(project)

  private val permissionLabel = JLabel()
  private val permissionIcon = JLabel()

  private var lifetimes = SequentialLifetimes(project.lifetime)

  private val userCantJoin: JPanel

  init {
    val seed = 102365361215977L
    val panel = JPanel(MigLayout(decoded(889309950 + 4033, -889309950 - 1422, seed.toInt())))
    panel.add(JLabel(CodeWithMePluginBundle.message(decoded(889309950 + 4026, -889309950 - 3131, seed.toInt()))).apply {
      icon = AllIcons.General.Warning
    }, decoded(889309950 + 4027, -889309950 - -11140, seed.toInt()))
    val link = HyperlinkLabel(CodeWithMePluginBundle.message(decoded(889309950 + 4028, 889309950 + 11437, seed.toInt())))
    // A non-null guard takes the alternate branch at the end of this block.
    val guard = linkedString(0, 2064533394841127095L, seed)
    link.setHyperlinkTarget(CodeWithMePlatformBundle.message(decoded(889309950 + 4029, 889309950 - 14320, seed.toInt())))
    panel.add(link)
    panel.background = JBUI.CurrentTheme.Validator.warningBackgroundColor()
    panel.border = RoundedLineBorder(JBUI.CurrentTheme.Validator.warningBorderColor(), 1)
    panel.isVisible = false
    userCantJoin = panel

    isResizable = false
    try {
      if (guard != null) {
        linkedCall(2, arrayOfNulls<ActionTimestamp>(5), 1930919487687487671L, seed)
      }
    }
    catch (e: IllegalStateException) {
      throw linkedFailure(3, e, 2069773563962056137L, seed)
    }
  }

  private var limited = false
    set(value) {
      val seed = 3065245194591L
      val guard = linkedString(4, -2589308104952248319L, seed)
      if (guard == null) {
        if (value == field) return
        field = value
        userCantJoin.isVisible = value
      }

      val window = try {
        setOKActionEnabled(if (guard == null) !value else value)
        if (guard != null) return
        SwingUtilities.getWindowAncestor(userCantJoin) ?: return
      }
      catch (e: IllegalStateException) {
        throw linkedFailure(8, e, -2589833911306281601L, seed)
      }
      SwingUtilities.invokeLater { window.pack() }
    }

  override fun show() {
    val seed = 32733835061654L
    val lt = lifetimes.next()

    manager.addListener(lt.lifetime, object : SharedPermissionManagerListener {
      override fun permissionsChanged() {
        updatePermissions()
      }
    })
    val guard = linkedString(9, 7843567353950222536L, seed)
    val serviceClass = ConnectionLimits::class.java
    val service = project.getService(serviceClass)
    if (guard == null && service == null) {
      throw linkedFailure(11, IllegalStateException(decoded(-1889293621, -1889289819, seed.toInt()) + serviceClass.name +
                                                    decoded(-1889293622, -1889303229, seed.toInt()) + project +
                                                    decoded(-1889293623, 1889283267, seed.toInt()) + serviceClass.classLoader),
                          7837970668352286134L, seed)
    }
    service!!.limitsChanged().advise(lt) {
      application.invokeLater {
        checkLimits()
      }
    }
    checkLimits()

    updatePermissions()
    super.show()
  }

  private fun checkLimits() {
    val seed = 45493809844550L
    val guard = linkedString(12, 1443903231354847256L, seed)
    val serviceClass = ConnectionLimits::class.java
    val service = project.getService(serviceClass)
    if (guard == null && service == null) {
      throw linkedFailure(14, IllegalStateException(decoded(-1516252648, 1516250800, seed.toInt()) + serviceClass.name +
                                                    decoded(-1516252641, -1516244275, seed.toInt()) + project +
                                                    decoded(-1516252642, 1516241212, seed.toInt()) + serviceClass.classLoader),
                          1447384387492369766L, seed)
    }
    limited = service!!.limitsExceeded()
  }

  override fun onClose() {
    lifetimes.terminateCurrent()
  }

  private fun updatePermissions() {
    val seed = 108192128084834L
    val file = manager.getFileAccess(clientId)
    val terminal = manager.getTerminalAccess(clientId)
    val run = manager.getRunAccess(clientId)
    val toolWindow = manager.getToolWindowAccess(clientId)

    val modes = PermissionsMode.values()
    val guard = linkedString(15, -5895900959975048644L, seed)
    val mode =
      (if (guard != null)
        modes.firstOrNull()
      else
        modes.singleOrNull {
          try {
            it.fileAccess == file
          }
          catch (e: IllegalStateException) {
            throw linkedFailure(18, linkedFailure(17, e, -5894526467008532670L, seed), -5894526467008532670L, seed)
          } &&
          try {
            it.terminalAccess == terminal
          }
          catch (e: IllegalStateException) {
            throw linkedFailure(20, linkedFailure(19, e, -5894526467008532670L, seed), -5894526467008532670L, seed)
          } &&
          try {
            it.runAccess == run
          }
          catch (e: IllegalStateException) {
            throw linkedFailure(21, e, -5894526467008532670L, seed)
          }
        })
        ?: PermissionsMode.Custom

    permissionLabel.text = mode.title
    permissionIcon.icon = mode.icon

    permissionLabel.toolTipText = HtmlBuilder()
      .append(CodeWithMePlatformBundle.message(decoded(-1901893575, 1901897967, seed.toInt()), file.present()))
      .br()
      .append(CodeWithMePlatformBundle.message(decoded(-1901893576, 1901889312, seed.toInt()), terminal.present()))
      .br()
      .append(CodeWithMePlatformBundle.message(decoded(-1901893593, 1901903895, seed.toInt()), run.present()))
      .br()
      .append(CodeWithMePlatformBundle.message(decoded(-1901893594, 1901904069, seed.toInt()), toolWindow.present()))
      .toString()
      .also { permissionIcon.toolTipText = it }
  }

  override fun createRightPane(): JComponent = super.createRightPane().also {
    it.add(userCantJoin, decoded(-1726262908, 1726274659, 37638524670658L.toInt()))
  }

  override fun JPanel.addExtraContent() {
    val seed = 42847452475908L
    linkedString(27, 3984500185492284250L, seed)
    val content = JPanel(MigLayout(decoded(-858721980, 858724838, seed.toInt())))
    content.add(JLabel(CodeWithMePlatformBundle.message(decoded(-858721977, 858730064, seed.toInt()))))
    content.add(permissionIcon)
    content.add(permissionLabel, decoded(-858721978, 858732676, seed.toInt()))
    val link = HyperlinkLabel(CodeWithMePlatformBundle.message(decoded(-858721975, -858720566, seed.toInt())))
    try {
      link.addHyperlinkListener {
        PermissionsDialog(project, false).show()
      }
      content.add(link)
      add(content)
      if (linkedTimestamps(28, 3540127261256474275L, seed) == null) {
        linkedCall(29, "", 3986941025735975261L, seed)
      }
    }
    catch (e: IllegalStateException) {
      throw linkedFailure(30, e, 3986859909527565860L, seed)
    }
  }

  private fun bootstrapHandle(): MethodHandle? {
    var linked = Linkage.cells.get(1)
    if (linked == null) {
      linked = try {
        Linkage.keep(1, MethodHandles.lookup().findStatic(CallSites::class.java, "a", bootstrapType()), null)
      }
      catch (error: ReflectiveOperationException) {
        Linkage.keep(1, null, Linkage.failure(error))
      }
      catch (error: LinkageError) {
        Linkage.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle?
  }

  private fun linkedString(cell: Int, first: Long, second: Long): String? {
    var linked = Linkage.cells.get(cell)
    if (linked == null) {
      linked = try {
        Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null)
      }
      catch (error: LinkageError) {
        Linkage.keep(cell, null, error)
      }
    }
    return (linked.get() as CallSite).target.invokeExact(first, second) as String?
  }

  private fun linkedCall(cell: Int, value: Any?, first: Long, second: Long) {
    var linked = Linkage.cells.get(cell)
    if (linked == null) {
      linked = try {
        Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callType()), null)
      }
      catch (error: LinkageError) {
        Linkage.keep(cell, null, error)
      }
    }
    (linked.get() as CallSite).target.invoke(value, first, second)
  }

  private fun linkedFailure(cell: Int, thrown: Any?, first: Long, second: Long): IllegalStateException {
    var linked = Linkage.cells.get(cell)
    if (linked == null) {
      linked = try {
        Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
      }
      catch (error: LinkageError) {
        Linkage.keep(cell, null, error)
      }
    }
    return (linked.get() as CallSite).target.invokeExact(thrown, first, second) as IllegalStateException
  }

  private fun linkedTimestamps(cell: Int, first: Long, second: Long): Array<ActionTimestamp>? {
    var linked = Linkage.cells.get(cell)
    if (linked == null) {
      linked = try {
        Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timestampsType()), null)
      }
      catch (error: LinkageError) {
        Linkage.keep(cell, null, error)
      }
    }
    return (linked.get() as CallSite).target.invokeExact(first, second) as Array<ActionTimestamp>?
  }

  // Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use.
  private class Linkage(private val value: Any?, private val error: LinkageError?) {
    fun get(): Any? {
      if (error != null) throw error
      return value
    }

    companion object {
      val cells = AtomicReferenceArray<Linkage>(31)

      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)
      }

      fun site(bootstrap: MethodHandle?, vararg arguments: Any?): Any {
        try {
          val made = bootstrap!!.invokeWithArguments(*arguments)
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
        catch (thrown: Throwable) {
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

  companion object {
    private val strings: Array<String?>
    private val stringCache: Array<String?>

    // Unpacks the encoded string table when the class is loaded.
    init {
      val table = arrayOfNulls<String>(27)
      var count = 0
      var blob = "y&\u000c,\u000b&\""
      var length = blob.length
      var chunk = 7
      var position = -1
      var key = 67
      var lastBlob = false
      while (true) {
        position++
        val chars = blob.substring(position, position + chunk).toCharArray()
        var i = 0
        do {
          val mask = when (i % 7) {
            0 -> 23
            1 -> 72
            2 -> 98
            3 -> 66
            4 -> 101
            5 -> 72
            else -> 76
          }
          chars[i] = (chars[i].code xor (key xor mask)).toChar()
          i++
        } while (i < chars.size)
        table[count++] = String(chars).intern()
        position += chunk
        if (position < length) {
          chunk = blob[position].code
          continue
        }
        if (lastBlob) break
        blob = "5j@\u00015\u0012\u0085\u00a4\u00e9\u00b2\u00d1\u00bc\u00fcc\u00b9\u0006Z\u000f\u00ba!\u00e2\u00f0_\u00f3\u0017\u00ef\u00a7\u00f1\u00e6^\u00ac+\u00cd\u00f7\u00e4\u00cd\u00d9\u00db\u0018?F\u0001\u00e3\u00ba8|\u009d\u00a1\u0004\u00933\u00e4\u008f\u001ad\u00fb\u0080mp\u00dd\u00ee\u00e3O!\u00daa9\u000fc\u00a4\u0094\u00bf\u00d5\u00a2\u0097\u00b6\u0013<u\u00a7\u000d1\u00dd*\u00a92\\W\u00f4\u00fb}\u00b2\u00f1\u000f\u0014\u0091A\u0019\u00ae(\u00ec\u00a9\u00f1W\u0094o\u00d6\u0098\u0095\u008c\"\u00aa:\u00b3\u0086\u0004#\u001c@B\u000eD\u0003\u00a1\u0084\u009d\u00ec\u0083\u001c-m\u00e6B\u00a8\u00b2\u0014&\u0098\u00ef\u0095\u00f6\u008br\u001d,\u0009\u0000eu\u00e31\u00ec\u001d\u00e3E\u00bd\u0004c\u009dHr\u000e\u00e3\u001eU'\u0003\u0098P\u0092W\u00bc\u00a9xA\u00f5\u0016\u00fd\u00cc\u00b3\u008b\u0016\u0001\"x\u00d6R\u00e4\u0005\\\u00c4\u0007\u000d\u00bd\u007f\u00f2\u00c7q\u009a\u0019d9\u00805p\u00d6\u00ee\u0082O\u000d\u00d7\u00ee:\u00b9\u00cb\u00a2\$\u0098\u00cdu\u0013\u000b\u00e3*\u0016\u0014\u00c7\u0082\u00f4B\u00fe8?_u\u00b6\u0090\u0099\u00d2W\u00d6\u007f\u0087%\u00a9\u0018\u001d\u009c\u009b\u009fa\u0093\\\u0092\u00d3\u00c0'&\u00ab\u0004\u0011\u000c\u00b7\u00dc:\u00d8<\u00fb\u00db\u00c6\u0097\u008a\u0015s3o\u00015\u000f\u0012/\u00c8\u000b\$:\u00ddy\u00d1\u00ba\u00a6\u0081\u00b0\u009c\u00a0\u00015\u000c\u00a8\u000bLGc\u000et\u00ff\u00e4jT\u00c0\u0015\u00b0\u00a3\u001af#\u00bc\u0084\u00cf\u0002\u00a4o\u00dd\u000f\u0011D\u00be\u00d1\u0006\u008f\u0004\u000e\u000a\u00b7tc\u0014\u00bc7\u00b5\u00e9\u00dc\u0091\u001c\u00dd\u00ac\u00b7\u0087\u0096\u00802H\u00d4T\u00b5\u00c3T\u00d2/\u00c6\u00bc\u0009\"\u00e5\u00bb\u00c1&\u00d5\u000fv%\u0006\u00015\u00015"
        length = blob.length
        chunk = 3
        position = -1
        key = 15
        lastBlob = true
      }
      strings = table
      stringCache = arrayOfNulls(27)
    }

    // Decodes the string constant picked by index and seed, and caches it.
    private fun decoded(index: Int, key: Int, seed: Int): String {
      val slot = (index xor seed xor 0xffffc355.toInt()) and 0xffff
      if (stringCache[slot] == null) {
        val chars = strings[slot]!!.toCharArray()
        val offset = when (chars[0].code and 0xff) {
          0 -> 30; 1 -> 98; 2 -> 62; 3 -> 234; 4 -> 92; 5 -> 101; 6 -> 102; 7 -> 50
          8 -> 118; 9 -> 17; 10 -> 52; 11 -> 49; 12 -> 103; 13 -> 201; 14 -> 229; 15 -> 236
          16 -> 223; 17 -> 173; 18 -> 221; 19 -> 141; 20 -> 27; 21 -> 152; 22 -> 34; 23 -> 194
          24 -> 58; 25 -> 166; 26 -> 23; 27 -> 114; 28 -> 19; 29 -> 20; 30 -> 244; 31 -> 180
          32 -> 246; 33 -> 67; 34 -> 15; 35 -> 106; 36 -> 56; 37 -> 182; 38 -> 188; 39 -> 55
          40 -> 126; 41 -> 157; 42 -> 86; 43 -> 231; 44 -> 207; 45 -> 176; 46 -> 160; 47 -> 232
          48 -> 136; 49 -> 38; 50 -> 74; 51 -> 129; 52 -> 187; 53 -> 209; 54 -> 178; 55 -> 104
          56 -> 220; 57 -> 75; 58 -> 21; 59 -> 186; 60 -> 69; 61 -> 140; 62 -> 121; 63 -> 4
          64 -> 164; 65 -> 43; 66 -> 198; 67 -> 73; 68 -> 94; 69 -> 37; 70 -> 2; 71 -> 29
          72 -> 203; 73 -> 175; 74 -> 172; 75 -> 0; 76 -> 202; 77 -> 168; 78 -> 134; 79 -> 113
          80 -> 89; 81 -> 161; 82 -> 51; 83 -> 153; 84 -> 128; 85 -> 99; 86 -> 139; 87 -> 146
          88 -> 11; 89 -> 77; 90 -> 145; 91 -> 238; 92 -> 217; 93 -> 171; 94 -> 28; 95 -> 22
          96 -> 253; 97 -> 13; 98 -> 216; 99 -> 100; 100 -> 196; 101 -> 165; 102 -> 97; 103 -> 181
          104 -> 81; 105 -> 212; 106 -> 47; 107 -> 44; 108 -> 70; 109 -> 143; 110 -> 24; 111 -> 147
          112 -> 133; 113 -> 197; 114 -> 53; 115 -> 211; 116 -> 83; 117 -> 96; 118 -> 109; 119 -> 233
          120 -> 63; 121 -> 31; 122 -> 150; 123 -> 48; 124 -> 35; 125 -> 123; 126 -> 59; 127 -> 39
          128 -> 6; 129 -> 240; 130 -> 191; 131 -> 71; 132 -> 192; 133 -> 8; 134 -> 239; 135 -> 149
          136 -> 252; 137 -> 105; 138 -> 46; 139 -> 115; 140 -> 174; 141 -> 18; 142 -> 64; 143 -> 93
          144 -> 158; 145 -> 156; 146 -> 95; 147 -> 122; 148 -> 138; 149 -> 199; 150 -> 222; 151 -> 72
          152 -> 12; 153 -> 200; 154 -> 195; 155 -> 82; 156 -> 251; 157 -> 169; 158 -> 61; 159 -> 91
          160 -> 142; 161 -> 107; 162 -> 130; 163 -> 151; 164 -> 76; 165 -> 167; 166 -> 237; 167 -> 88
          168 -> 137; 169 -> 108; 170 -> 215; 171 -> 242; 172 -> 25; 173 -> 110; 174 -> 179; 175 -> 184
          176 -> 9; 177 -> 155; 178 -> 245; 179 -> 45; 180 -> 111; 181 -> 219; 182 -> 183; 183 -> 80
          184 -> 208; 185 -> 87; 186 -> 193; 187 -> 204; 188 -> 224; 189 -> 32; 190 -> 131; 191 -> 205
          192 -> 117; 193 -> 210; 194 -> 1; 195 -> 84; 196 -> 116; 197 -> 40; 198 -> 36; 199 -> 190
          200 -> 42; 201 -> 218; 202 -> 124; 203 -> 127; 204 -> 248; 205 -> 65; 206 -> 250; 207 -> 68
          208 -> 10; 209 -> 255; 210 -> 170; 211 -> 33; 212 -> 225; 213 -> 189; 214 -> 57; 215 -> 135
          216 -> 206; 217 -> 148; 218 -> 163; 219 -> 249; 220 -> 66; 221 -> 54; 222 -> 125; 223 -> 185
          224 -> 14; 225 -> 41; 226 -> 60; 227 -> 144; 228 -> 85; 229 -> 7; 230 -> 235; 231 -> 26
          232 -> 79; 233 -> 3; 234 -> 120; 235 -> 227; 236 -> 162; 237 -> 112; 238 -> 16; 239 -> 214
          240 -> 226; 241 -> 254; 242 -> 228; 243 -> 132; 244 -> 78; 245 -> 177; 246 -> 5; 247 -> 154
          248 -> 213; 249 -> 119; 250 -> 243; 251 -> 159; 252 -> 90; 253 -> 241; 254 -> 230
          else -> 247
        }
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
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
        stringCache[slot] = String(chars).intern()
      }
      return stringCache[slot]!!
    }

    private fun bootstrapType(): MethodType =
      MethodType.methodType(CallSite::class.java, arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java))

    private fun stringType(): MethodType =
      MethodType.methodType(String::class.java, arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!))

    private fun callType(): MethodType =
      MethodType.methodType(Void.TYPE, arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!))

    private fun failureType(): MethodType =
      MethodType.methodType(IllegalStateException::class.java, arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!))

    private fun timestampsType(): MethodType =
      MethodType.methodType(Array<ActionTimestamp>::class.java, arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!))
  }
}
