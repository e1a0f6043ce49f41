package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItTooltip
import com.intellij.ui.IconManager
import com.intellij.ui.LayeredIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.Property
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.JComponent

abstract class CWMShowPopupAction : CWMAction(), CustomComponentAction, DumbAware, TooltipLinkProvider,
  TooltipDescriptionProvider, Toggleable {

  companion object {
    const val MAX_ROWS_COUNT = 30

    private val COMPANION_TABLE_KEYS = intArrayOf(88, 52, 42, 83, 39, 111, 10)

    private val COMPANION_SUBSTITUTION = intArrayOf(
      165, 188, 246, 13, 77, 225, 119, 2, 17, 229, 11, 174, 152, 5, 118, 4,
      130, 44, 150, 67, 29, 91, 244, 204, 154, 59, 170, 250, 124, 220, 193, 79,
      35, 90, 56, 110, 87, 48, 21, 49, 57, 186, 227, 76, 88, 105, 171, 151,
      112, 26, 107, 231, 98, 104, 95, 64, 89, 148, 218, 162, 252, 176, 133, 180,
      38, 223, 209, 208, 158, 106, 156, 135, 222, 116, 178, 50, 213, 117, 233, 155,
      69, 205, 101, 92, 14, 189, 61, 136, 129, 12, 187, 40, 52, 113, 192, 96,
      71, 202, 236, 83, 247, 164, 134, 8, 24, 16, 240, 93, 132, 41, 25, 254,
      243, 99, 199, 196, 230, 138, 39, 185, 167, 224, 80, 253, 201, 195, 237, 1,
      72, 33, 108, 234, 217, 0, 100, 37, 85, 22, 198, 153, 212, 241, 251, 68,
      7, 239, 142, 120, 81, 103, 65, 249, 242, 235, 63, 131, 53, 143, 31, 51,
      70, 160, 62, 19, 36, 207, 145, 168, 10, 122, 139, 214, 255, 144, 206, 45,
      163, 20, 203, 30, 82, 3, 125, 73, 123, 9, 58, 137, 181, 172, 114, 219,
      159, 78, 147, 75, 140, 32, 18, 161, 226, 184, 97, 34, 60, 197, 238, 210,
      66, 146, 175, 102, 15, 179, 221, 232, 157, 200, 141, 215, 27, 194, 128, 111,
      211, 166, 245, 94, 28, 182, 46, 183, 173, 115, 248, 191, 228, 121, 109, 216,
      74, 54, 23, 55, 84, 169, 190, 149, 127, 47, 177, 6, 43, 126, 42, 86
    )

    private val companionEncodedStrings = arrayOfNulls<String>(3)

    private val companionDecodedStrings = arrayOfNulls<String>(3)

    private val ACTION_TABLE_KEYS = intArrayOf(54, 6, 93, 82, 112, 92, 42)

    private val ACTION_SUBSTITUTION = intArrayOf(
      8, 27, 65, 39, 211, 216, 201, 245, 96, 236, 210, 92, 121, 125, 144, 181,
      57, 100, 226, 85, 214, 159, 251, 135, 129, 207, 117, 77, 161, 13, 83, 42,
      53, 130, 17, 113, 223, 31, 116, 106, 6, 220, 156, 59, 78, 241, 50, 205,
      64, 109, 219, 95, 153, 224, 76, 56, 48, 189, 193, 75, 60, 176, 145, 87,
      170, 171, 157, 38, 10, 40, 55, 93, 139, 45, 244, 73, 183, 191, 152, 101,
      33, 172, 198, 182, 234, 132, 149, 249, 131, 165, 12, 190, 46, 179, 4, 204,
      2, 174, 0, 70, 238, 140, 43, 255, 229, 227, 217, 186, 82, 162, 102, 35,
      69, 123, 151, 118, 36, 185, 37, 63, 23, 30, 240, 61, 16, 120, 9, 142,
      228, 90, 167, 242, 235, 89, 218, 175, 112, 14, 254, 197, 28, 111, 80, 124,
      74, 99, 58, 225, 104, 146, 136, 208, 147, 52, 233, 47, 62, 20, 126, 246,
      66, 138, 187, 143, 97, 107, 141, 199, 94, 196, 243, 134, 67, 44, 184, 5,
      180, 213, 115, 232, 188, 71, 11, 15, 154, 200, 19, 54, 114, 103, 72, 202,
      160, 127, 195, 108, 230, 221, 192, 212, 41, 166, 194, 155, 203, 252, 163, 137,
      148, 209, 177, 237, 81, 91, 247, 68, 24, 206, 1, 7, 158, 133, 22, 119,
      173, 122, 32, 86, 239, 128, 21, 250, 98, 51, 150, 215, 178, 88, 169, 3,
      110, 34, 168, 105, 253, 84, 25, 231, 29, 248, 18, 222, 79, 26, 49, 164
    )

    private val actionEncodedStrings = arrayOfNulls<String>(28)

    private val actionDecodedStrings = arrayOfNulls<String>(28)

    init {
      decodeStringTable("?SM4@\u0008m\u000b\u000a\u00d2\u00ee\u00af\u00ac?\u00c9\u00bf\u00afU\u007f\u0001?", 7, 74, COMPANION_TABLE_KEYS, companionEncodedStrings, 0)
      val decodedCount = decodeStringTable("\u00fc|\u0014\u00d8\u009f\u00fb0^\u00c1\u00aaR\u00cb~^\u008ez\u0083\u008c\u00cb;\u00ab\u001a\u00a3\u001bl9\u0006p\u00dd\u00eex\u00fc\u00c8\u00fesAZ\u000f\u000aP\u0013\u00c9\u00d9\u0093\u00e9\u000f\u00eb\u001a!s\u00f7\u000a\u0012\u00f1P3<\u00e3\u00cc\u00d5=y\u001e_.\u0097\u00cb\u00bb\u009d}\u001f\u00c1\u0096\u00ba\u00cc\u0092G\u00a4\u00bf\u00e8=\u0018\u0013\u00db\u00d1\u00f1\u00fd\u008a7\$>\u00c9K\u0003W\u001e\u00c6%y\u00ebSs#\u008an\u00fd\u00a3\u00ca\u00f6G\u001b6\u0095\u0091\u00ce\u00f8\u00dc\u00abC\u00c6\u00e2\u001f\u00e8kx\u00b5[-\u00ed#X0J\\R\u0001)", 23, 89, ACTION_TABLE_KEYS, actionEncodedStrings, 0)
      decodeStringTable("L|'(\u000a&\u0001L\u0001L\u000b\u00bf\u001e\\\u00cf\u00fd\u009e\u0097=\u00ec\u0001\u00ee\u000d\u0002\u00c0\u00978M\u00d4)\u00c9j\u00f1\u0082\u00d8\u00a7\u0001L\u0001L\u0001L\u0001L\u0001L\u0001L\u0001L\u0001L\u001eM\u0084\u00e4XE\u0000\u00f8,V\u00a3/\u00a8\u00c0\u00e2\u00a2\u00d6\u0000\u00df\u00b1\u009a\u0007~\u00d7\u00c5h\u00cel\u00e80\u008d\u0001L\u0001L\u0001L\u0001L\u000aKu\u00b4lo\u00c7i\u009eF\u00df\u0001L\u0001L", 6, 87, ACTION_TABLE_KEYS, actionEncodedStrings, decodedCount)
    }

    private val DEFAULT_MINIMUM_BUTTON_SIZE: Dimension = JBUI.size(32, 22)

    fun findCurrentShowPopupButton(project: Project): CwmShowPopupButton? {
      val ideFrame = WindowManager.getInstance().getIdeFrame(project) ?: return null
      return UIUtil.uiTraverser(ideFrame.component)
        .filter(CwmShowPopupButton::class.java).filter(CWMShowPopupActionCompanionFindCurrentShowPopupButtonClosure).first()
    }

    private fun calcMinSize(place: String): Dimension {
      return when {
        isExperimentalToolbar(place) -> ActionToolbar.experimentalToolbarMinimumButtonSize()
        else -> DEFAULT_MINIMUM_BUTTON_SIZE
      }
    }

    private fun isExperimentalToolbar(place: String): Boolean =
      ExperimentalUI.isNewUI() && decodeCompanionString(-1925025090 - 4792, 1925025090 + 2526, 34589296685263L.toInt()) == place

    // Strings are kept encoded and decoded on first use.
    private fun decodeCompanionString(index: Int, seed: Int, salt: Int): String =
      decodeCachedString(companionEncodedStrings, companionDecodedStrings, COMPANION_SUBSTITUTION, 0xffff90c8.toInt(),
                         index, seed, salt)

    private fun decodeActionString(index: Int, seed: Int, salt: Int): String =
      decodeCachedString(actionEncodedStrings, actionDecodedStrings, ACTION_SUBSTITUTION, 0x2e25, index, seed, salt)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun doUpdate(e: AnActionEvent) {
    val stringKey = 91201364383365L.toInt()
    e.presentation.icon = AllIcons.CodeWithMe.CwmAccess
    e.presentation.hoveredIcon = e.presentation.icon
    if (e.place == decodeActionString(2028832530 - 3696, 2028832530 - 6107, stringKey)) {
      e.presentation.text = CodeWithMePlatformBundle.message(decodeActionString(2028832530 - 3695, 2028832530 - 32529, stringKey)) +
                            decodeActionString(2028832530 - 3694, -2028832530 - -20693, stringKey)
      e.presentation.description = CodeWithMePlatformBundle.message(decodeActionString(2028832530 - 3693, -2028832530 - -2026, stringKey)) +
                                   decodeActionString(2028832530 - 3692, -2028832530 - -21292, stringKey)
      return
    }

    val userManager = UserManager.getInstance(e.project!!)
    val sessionWasNotInitialized = sessionWasNotInitialized
    if (sessionWasNotInitialized == null) {
      this.sessionWasNotInitialized = Property(true)
      userManager.sessionEnabled.advise(lifetimes.next()) {
        if (this.sessionWasNotInitialized!!.value) {
          if (it) {
            this.sessionWasNotInitialized!!.set(false)
          }
        }
      }
    }
    else {
      if (!sessionWasNotInitialized.value) {
        lifetimes.terminateCurrent()
      }
    }

    if (isExperimentalToolbar(e.place)) {
      updateMainToolbarIcons(e.presentation, userManager)
      return
    }

    if (e.place == decodeActionString(2028832530 - 3688, 2028832530 - 29926, stringKey) ||
        e.place == decodeActionString(2028832530 - 3687, 2028832530 - 9756, stringKey)) {
      updateIcons(e.presentation, userManager)
    }
  }

  private fun updateMainToolbarIcons(presentation: Presentation, userManager: UserManager) {
    if (sessionWasNotInitialized!!.value) {
      return
    }

    if (isAccessOn(userManager)) {
      presentation.icon = IconManager.getInstance()
        .withIconBadge(presentation.icon, JBUI.CurrentTheme.IconBadge.SUCCESS)
      presentation.hoveredIcon = IconManager.getInstance()
        .withIconBadge(presentation.hoveredIcon, JBUI.CurrentTheme.IconBadge.SUCCESS)
    }
  }

  private fun updateIcons(presentation: Presentation, userManager: UserManager) {
    val icon = when {
      sessionWasNotInitialized!!.value -> AllIcons.CodeWithMe.CwmAccess.layeredIconWithArrowDown()
      isAccessOn(userManager) -> AllIcons.CodeWithMe.CwmAccessOn.layeredIconWithArrowDown()
      else -> AllIcons.CodeWithMe.CwmAccessOff.layeredIconWithArrowDown()
    }
    presentation.icon = icon
    presentation.updateHoveredIcon()
  }

  private fun isAccessOn(userManager: UserManager): Boolean {
    return when {
      userManager.users.size > 0 &&
      java.lang.Boolean.getBoolean(decodeActionString(1567990410 - (-29541).toChar().code, 1567990410 - 28487,
                                                      47233323318238L.toInt())) -> true
      else -> userManager.sessionEnabled.value
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val currentButton = e.presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? CwmShowPopupButton
                        ?: findCurrentShowPopupButton(project)
    if (currentButton != null) {
      currentButton.showPopup(e)
      return
    }

    WindowManager.getInstance().getFrame(project) as? IdeFrame ?: return
    val component = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(e.dataContext) as? JComponent ?: return
    ToolbarActionTrackingPopup().show(e.dataContext, component)
  }

  private fun Icon.layeredIconWithArrowDown(): LayeredIcon {
    return LayeredIcon(2).also {
      it.setIcon(this, 0, 0, 0)
      it.setIcon(AllIcons.General.ButtonDropTriangle, 1, JBUI.scale(18), JBUIScale.scale(7.5f).toInt())
    }
  }

  private fun Presentation.updateHoveredIcon() {
    val layeredIcon = LayeredIcon(2)
    val background = IconUtil.getEmptyIcon(true).let { IconUtil.colorize(it, JBUI.CurrentTheme.ActionButton.hoverBackground()) }
    layeredIcon.setIcon(background, 0, 0)
    layeredIcon.setIcon(icon, 1, 0)
    hoveredIcon = layeredIcon
  }

  abstract override fun getText(): String


  abstract override fun getDescription(): String


  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    if (place != decodeActionString(1892912940 - 28440, -1892912940 - -30797, 30590649962024L.toInt())) {
      presentation.text = getText()
      presentation.description = getDescription()
    }
    val button = CwmShowPopupButton(this, presentation, place)
    button.isOpaque = false
    button.border = JBUI.Borders.empty(JBUI.CurrentTheme.Toolbar.toolbarButtonInsets(ActionPlaces.isMainToolbar(place)))
    return button
  }

  class CwmShowPopupButton(
    val action: CWMShowPopupAction,
    presentation: Presentation,
    val place: String
  ) : ActionButton(action, presentation, place, calcMinSize(place)) {

    var popup: ToolbarActionTrackingPopup? = null

    init {
      initPopup()
    }

    private fun initPopup() {
      popup = ToolbarActionTrackingPopup()
      if (place == decodeButtonString(1822921560 + 14450, -1822921560 - 4049, 24173898881860L.toInt())) {
        return
      }
      popup?.assignTo(this.presentation, GotItTooltip.BOTTOM_LEFT)
    }

    override fun actionPerformed(event: AnActionEvent) {
      HelpTooltip.hide(this)
      showPopup(event)
    }

    fun showPopup(event: AnActionEvent) {
      val project = event.project ?: return
      WindowManager.getInstance().getFrame(project) as? IdeFrame ?: return
      val popup = popup ?: return

      val presentation = event.presentation
      popup.addListenerBeforeShowing(CWMShowPopupActionCwmShowPopupButtonShowPopupClosure(presentation))

      popup.show(event.dataContext, this)
    }

    override fun addNotify() {
      super.addNotify()
      if (popup != null) {
        return
      }
      initPopup()
    }

    override fun removeNotify() {
      super.removeNotify()
      popup?.let { Disposer.dispose(it) }
      popup = null
    }

    companion object {
      private val BUTTON_TABLE_KEYS = intArrayOf(91, 54, 85, 94, 100, 127, 64)

      private val BUTTON_SUBSTITUTION = intArrayOf(
        171, 24, 207, 93, 140, 219, 155, 206, 9, 202, 220, 199, 40, 146, 36, 54,
        41, 184, 78, 205, 111, 216, 183, 77, 159, 56, 133, 225, 161, 35, 4, 128,
        190, 192, 200, 151, 58, 60, 119, 157, 250, 224, 90, 117, 57, 100, 21, 127,
        123, 108, 5, 172, 253, 68, 232, 213, 103, 114, 139, 156, 69, 96, 98, 118,
        244, 91, 129, 74, 228, 3, 126, 46, 147, 193, 158, 89, 26, 59, 203, 50,
        29, 194, 62, 106, 142, 107, 242, 221, 236, 37, 13, 135, 150, 210, 125, 120,
        215, 15, 141, 92, 70, 233, 20, 75, 28, 180, 101, 154, 79, 234, 99, 223,
        174, 95, 197, 66, 218, 136, 84, 222, 176, 173, 238, 27, 47, 76, 189, 149,
        152, 39, 249, 165, 87, 227, 237, 191, 102, 33, 166, 214, 229, 182, 45, 185,
        164, 115, 63, 110, 67, 188, 211, 195, 94, 8, 181, 130, 148, 22, 248, 212,
        72, 71, 113, 235, 19, 187, 217, 121, 23, 170, 231, 88, 201, 186, 143, 252,
        44, 52, 239, 51, 240, 31, 137, 169, 105, 38, 43, 49, 245, 247, 18, 144,
        167, 145, 65, 198, 116, 11, 34, 255, 82, 132, 25, 241, 42, 109, 1, 30,
        0, 112, 162, 209, 163, 53, 168, 17, 122, 230, 81, 175, 12, 177, 55, 160,
        254, 226, 97, 131, 178, 246, 6, 134, 2, 196, 48, 32, 64, 85, 14, 16,
        243, 7, 251, 83, 61, 179, 153, 124, 86, 10, 208, 73, 138, 204, 80, 104
      )

      private val buttonEncodedStrings = arrayOfNulls<String>(9)

      private val buttonDecodedStrings = arrayOfNulls<String>(9)

      init {
        val decodedCount = decodeStringTable(".C +\u0011\u000a", 6, 88, BUTTON_TABLE_KEYS, buttonEncodedStrings, 0)
        decodeStringTable("N#@KqjUN#@KqjUN#@K\u0001N\u000a\u00f4\u00a5d\u00fe\u00e2\u00b5\u00b2[\u00c2@\u0001N\u0001N\u0001N\u0001N\u0001N", 18, 56, BUTTON_TABLE_KEYS, buttonEncodedStrings, decodedCount)
      }

      private fun decodeButtonString(index: Int, seed: Int, salt: Int): String =
        decodeCachedString(buttonEncodedStrings, buttonDecodedStrings, BUTTON_SUBSTITUTION, 0x108d, index, seed, salt)
    }
  }


  private val lifetimes = SequentialLifetimes(Lifetime.eternal)


  private val learnMore = CodeWithMePlatformBundle.message(
    decodeActionString(-2018346930 - -8362, -2018346930 - -2750, 50901934061277L.toInt()))

  private val learnMoreLink = CodeWithMePlatformBundle.message(
    decodeActionString(-2018346930 - -8363, -2018346930 - -5644, 50901934061277L.toInt()))

  private var sessionWasNotInitialized: Property<Boolean>? = null

  override fun getTooltipLink(owner: JComponent?): TooltipLinkProvider.TooltipLink? {
    return TooltipLinkProvider.TooltipLink(learnMore) {
      BrowserUtil.browse(learnMoreLink)
    }
  }
}

// Splits length-prefixed segments of the packed data and unmasks each of them into the table.
private fun decodeStringTable(data: String, firstLength: Int, seed: Int, keys: IntArray, table: Array<String?>, start: Int): Int {
  var count = start
  var length = firstLength
  var position = -1
  while (true) {
    position++
    val chars = data.substring(position, position + length).toCharArray()
    for (index in chars.indices) {
      chars[index] = (chars[index].code xor (seed xor keys[index % 7])).toChar()
    }
    table[count++] = String(chars).intern()
    position += length
    if (position >= data.length) {
      return count
    }
    length = data[position].code
  }
}

// Decodes the selected table entry once and caches the result.
private fun decodeCachedString(
  encoded: Array<String?>,
  decoded: Array<String?>,
  substitution: IntArray,
  mask: Int,
  index: Int,
  seed: Int,
  salt: Int
): String {
  val slot = (index xor salt xor mask) and 0xffff
  if (decoded[slot] == null) {
    val chars = encoded[slot]!!.toCharArray()
    val shift = substitution[chars[0].code and 0xff]
    val mixed = seed xor salt
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (position in chars.indices) {
      if (position % 2 == 0) {
        chars[position] = (chars[position].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
      }
      else {
        chars[position] = (chars[position].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
      }
    }
    decoded[slot] = String(chars).intern()
  }
  return decoded[slot]!!
}
