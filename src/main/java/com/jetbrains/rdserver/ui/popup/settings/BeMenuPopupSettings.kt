package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.icons.AllIcons
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.TreePopupStep
import com.intellij.ui.popup.WizardPopup
import com.intellij.ui.popup.async.AsyncPopupImpl
import com.intellij.ui.popup.async.AsyncPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.popup.tree.TreePopupImpl
import com.intellij.util.ui.update.MergingUpdateQueue
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeListMenu
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.extensions.applyToLiveDescendantsOfType
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.core.RemoteAppSession
import com.jetbrains.rdserver.toProtocolModel
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil
import kotlin.math.min

class BeMenuPopupSettings(
  internal val session: RemoteAppSession,
  private val initialPopup: ListPopup,
  private val childPopupBehavior: BeChildPopupBehavior,
) : BeCustomPopupSettings() {

  private var beMenu: BeListMenu = BeListMenu()

  override fun modifySettings(settings: BePopupSettings) {
    settings.requestFocus = true

    closeOnEnter = true
    settings.resizable = true

    settings.content = initialPopup.content
    settings.title = initialPopup.listStep.title?.let { label(it) }
  }

  override fun modifyBeContent(content: BeControl, lifetime: Lifetime): BeControl = beMenu

  override fun modifyModel(settings: BePopupSettings, popup: BeAbstractPopup, lifetime: Lifetime) {
    val menu = popup.content.descendantsOfType<BeListMenu>().firstOrNull() ?: return
    val initialPopup = initialPopup as? ListPopupImpl

    createListPopupStepModel(lifetime, popup, initialPopup, menu.menuItems)
    settings.finalRunnable = Runnable { this.initialPopup.cancel() }
  }

  internal fun addElement(line: BeTreeGridLine,
                          lifetime: Lifetime,
                          popup: BeAbstractPopup,
                          step: PopupStep<Any>,
                          currentPopup: WizardPopup) {
    val nextArrowButton = line
      .descendantsOfType<BeButton>()
      .firstOrNull { it.style == BeButtonStyle.ICON && it.content.icon.value == AllIcons.Icons.Ide.MenuArrow.toProtocolModel() }
    when {
      childPopupBehavior == BeChildPopupBehavior.ShowOnSelection || step.isAutoSelectionEnabled -> if (nextArrowButton != null) {
        line.isSelected.advise(lifetime) {
          line.manageChildPopup(lifetime, popup, currentPopup, !it)
        }
      }
      childPopupBehavior == BeChildPopupBehavior.ShowOnButtonClick -> if (nextArrowButton != null) {
        val click = nextArrowButton.action?.click ?: return
        click.advise(lifetime, BeMenuPopupSettingsAddElementClosure2(line, this, lifetime, popup, currentPopup))
      }
    }
  }

  internal fun BeTreeGridLine.manageChildPopup(lifetime: Lifetime,
                                               popup: BeAbstractPopup,
                                               currentPopup: WizardPopup,
                                               isOpened: Boolean) {

    if (!isOpened && children.isEmpty()) {
      openChildPopup(lifetime, popup, currentPopup)
    }
    isExpanded.value = !isOpened
  }

  private fun BeTreeGridLine.openChildPopup(lifetime: Lifetime,
                                            popup: BeAbstractPopup,
                                            currentPopup: WizardPopup) {
    val rowDataKey = TreeGridConverterUtil.LIST_ROW_DATA
    val extensionKey = decodeString(-1453959510 - -16957, 1453959510 - (-28153).toChar().code, 70736657440961L.toInt()) + rowDataKey
    val listRowData = getOrCreateExtension(extensionKey, Any::class, BeMenuPopupSettingsOpenChildPopupInlinedGetExtendedClosure)
                      ?: return
    children.clear()
    @Suppress("UNCHECKED_CAST")
    val step = (currentPopup.step as PopupStep<Any>?)?.onChosen(listRowData, false) ?: return
    @Suppress("UNCHECKED_CAST")
    val childPopup = createPopup(currentPopup, step as PopupStep<Any>, listRowData)

    @Suppress("UNCHECKED_CAST")
    createListPopupStepModel(lifetime, popup, childPopup, children as IMutableViewableList<BeTreeGridLine>)
  }

  @Suppress("UNCHECKED_CAST")
  private fun createPopup(parent: WizardPopup,
                          step: PopupStep<Any>,
                          parentValue: Any?): WizardPopup? {
    if (parent !is ListPopupImpl) return null
    val project = parent.project
    return when {
      step is AsyncPopupStep<*> -> AsyncPopupImpl(project, parent, step as AsyncPopupStep<Any>, parentValue)
      step is ListPopupStep<*> -> ListPopupImpl(project, parent, step as ListPopupStep<Any>, parentValue)
      step is TreePopupStep<*> -> TreePopupImpl(project, parent, step as TreePopupStep<Any>, parentValue)
      else -> throw IllegalArgumentException(step.javaClass.toString())
    }
  }

  private fun createListPopupStepModel(lifetime: Lifetime,
                                       popup: BeAbstractPopup,
                                       currentPopup: WizardPopup?,
                                       beTreeGridLines: IMutableViewableList<BeTreeGridLine>) {
    val listPopup = currentPopup as? ListPopupImpl ?: return
    val list = listPopup.list

    val beModel = list.toBeModel(
      TrackOptions.doNotTrack.withSettings(BeConversionContext.TREE_GRID),
      lifetime
    )

    val beTreeGrid = beModel.descendantsOfType<BeTreeGrid>().firstOrNull()
    if (currentPopup === initialPopup) beMenu.visibleRowsCount.set(min(list.visibleRowCount, list.model.size))

    val step = listPopup.step ?: return

    beTreeGrid?.fakeRoot?.children?.flowInto(lifetime, beTreeGridLines,
      BeMenuPopupSettingsCreateListPopupStepModelClosure(step, this, lifetime, popup, currentPopup))

    val updateQueue = MergingUpdateQueue(decodeString(478929780 + 28841, -478929780 - 30212, 42580784720956L.toInt()),
                                         200, true, list, lifetime.createNestedDisposable())
    (beTreeGrid ?: return).applyToLiveDescendantsOfType<BeTreeGridLine>(lifetime,
      BeMenuPopupSettingsCreateListPopupStepModelClosure2(popup, updateQueue))
  }

  internal fun executeAndClose(step: PopupStep<Any>,
                               data: Any,
                               popup: BeAbstractPopup,
                               currentPopup: WizardPopup,
                               line: BeTreeGridLine,
                               lifetime: Lifetime) {
    val isSuccess = step.onChosen(data, true) == PopupStep.FINAL_CHOICE
    when {
      isSuccess -> {
        popup.accept.fire()
        currentPopup.setFinalRunnable(step.finalRunnable)
        popup.result.set(DialogResult.OK)
      }
      else -> line.manageChildPopup(lifetime, popup, currentPopup, false)
    }
  }

  companion object {
    private val encodedStrings: Array<String?> = unpackEncodedStrings()
    private val decodedStrings = arrayOfNulls<String>(15)

    private val decodeTable = intArrayOf(
      80, 93, 78, 191, 253, 36, 104, 111, 142, 7, 47, 152, 140, 136, 11, 232,
      33, 40, 167, 156, 169, 205, 83, 64, 77, 92, 10, 6, 95, 255, 186, 43,
      239, 236, 105, 4, 130, 245, 34, 75, 114, 31, 212, 66, 108, 229, 65, 101,
      247, 113, 118, 183, 218, 126, 24, 161, 55, 72, 22, 110, 242, 18, 60, 224,
      132, 146, 217, 131, 20, 200, 176, 189, 120, 158, 52, 179, 198, 233, 213, 16,
      81, 223, 226, 67, 53, 214, 122, 143, 27, 166, 243, 237, 234, 26, 3, 1,
      222, 164, 62, 59, 128, 190, 115, 207, 168, 106, 25, 177, 121, 58, 54, 19,
      209, 172, 17, 46, 5, 49, 103, 215, 150, 159, 157, 123, 149, 56, 192, 250,
      208, 85, 129, 251, 87, 173, 211, 204, 181, 35, 160, 206, 196, 107, 154, 221,
      0, 109, 94, 73, 139, 48, 70, 199, 82, 138, 227, 203, 8, 23, 28, 71,
      79, 91, 230, 116, 180, 238, 195, 225, 37, 14, 98, 89, 202, 44, 151, 57,
      68, 86, 96, 137, 153, 76, 84, 29, 248, 175, 170, 231, 112, 12, 162, 201,
      2, 21, 135, 117, 61, 90, 178, 182, 187, 197, 174, 134, 244, 240, 141, 100,
      241, 51, 216, 41, 15, 45, 184, 185, 119, 13, 42, 125, 50, 124, 171, 210,
      145, 165, 32, 148, 246, 74, 254, 63, 39, 193, 102, 219, 155, 163, 220, 249,
      97, 133, 144, 194, 228, 88, 147, 99, 188, 235, 127, 252, 30, 69, 9, 38
    )

    // Splits the two packed blobs into length-prefixed chunks and unmasks each chunk.
    private fun unpackEncodedStrings(): Array<String?> {
      val masks = intArrayOf(45, 111, 35, 98, 73, 114, 69)
      val blobs = arrayOf("7u9xSh_", "?}1p[`W?}1p[`\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u0001?\u000a\u0095\u0003u%\u00cf\u00f8\u0087\u00d6\u00c5<\u0001?\u0001?\u0013\u0015.\u00bb>\u0008\u009dF\u00bc\u00fd>\u00e6\u00ba!\u00ae\"Y\u008e_\u00f4\u0001?")
      val firstLengths = intArrayOf(7, 13)
      val keys = intArrayOf(55, 63)
      val result = arrayOfNulls<String>(15)
      var count = 0
      for (blobIndex in blobs.indices) {
        val blob = blobs[blobIndex]
        val key = keys[blobIndex]
        var chunkLength = firstLengths[blobIndex]
        var position = -1
        while (true) {
          position++
          val chars = blob.substring(position, position + chunkLength).toCharArray()
          for (i in chars.indices) {
            chars[i] = (chars[i].code xor (key xor masks[i % 7])).toChar()
          }
          result[count++] = String(chars).intern()
          position += chunkLength
          if (position >= blob.length) break
          chunkLength = blob[position].code
        }
      }
      return result
    }

    // Decodes an unpacked string on first use and caches the result.
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0x782c) and 0xffff
      decodedStrings[slot]?.let { return it }

      val chars: CharArray = encodedStrings[slot]!!.toCharArray()
      val offset: Int = decodeTable[chars[0].code and 0xff]
      val mixed = seed xor key

      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256

      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256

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

      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
