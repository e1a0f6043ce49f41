package com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

open class ControlWithPopupInRenderer(
    project: Project,
    migLayout: MigLayout,
    private val container: BeControl
) : JPanel(migLayout) {
    private var popup: JBPopup? = null
    protected val myList = JBList<Any>()
    protected lateinit var mySetItemChosen: () -> Unit

    private val myCache = RdRendererCache(project)
    private val myCellRenderer: RdCellRenderer =
        RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))
    private var myClickCount = 0

    protected fun createAndShowPopup(controlWithPopupInRenderer: ControlWithPopupInRenderer) {
        if(!isEnabled) return
        // A second trigger while the popup is open closes it
        if (popup != null) {
            popup!!.cancel()
            popup = null
            return
        }
        popup = JBPopupFactory.getInstance().createListPopupBuilder(myList)
            .setItemChosenCallback { selectedValue ->
                if(selectedValue is BeAbstractButton) {
                    when(selectedValue) {
                        is BeButton -> selectedValue.action.click.fire(Unit)
                        is BeToggleButton -> selectedValue.isChecked.value = !selectedValue.isChecked.value
                    }
                }
                mySetItemChosen()
                myClickCount = 0
            }
            .setCancelCallback {
                true
            }
            .addListener(object: JBPopupListener {
                override fun onClosed(event: LightweightWindowEvent) {
                    super.onClosed(event)
                    popup = null
                }
            })
            .setMinSize(Dimension(controlWithPopupInRenderer.width, -1))
            .createPopup()

        val point = Point(0, controlWithPopupInRenderer.height)
        popup?.show(RelativePoint(controlWithPopupInRenderer, point))
    }

    protected fun init(model: BeControl, editor: Boolean, clickCount: Int, values: List<BeControl>?) {
        isEnabled = model.enabled.value
        toolTipText = model.tooltip.value

        if(!editor) return
        if(!isEnabled) return
        if(container.visible.valueOrNull != ControlVisibility.Visible) return

        initPopup(values)
        addMouseListener(object : MouseAdapter() {
            // Every second press toggles the popup
            override fun mousePressed(e: MouseEvent?) {
                myClickCount++
                if(myClickCount % 2 != 0) return
                createAndShowPopup(this@ControlWithPopupInRenderer)
            }
        })
    }

    protected open fun setValue(value: BeControl, settings: RdCellSettings) {
        removeAll()

        val enabled = value.enabled.value

        val component = myCache.getComponent(value, null, settings)
        myCache.resetCounter()

        if(!settings.isEditor || !enabled) {
            add(component)
            return
        }
        if(container.visible.valueOrNull != ControlVisibility.Visible) {
            add(component)
            return
        }

        val triggerPopup = object : MouseAdapter() {
            // Every second press toggles the popup
            override fun mousePressed(e: MouseEvent?) {
                myClickCount++
                if(myClickCount % 2 != 0) return
                createAndShowPopup(this@ControlWithPopupInRenderer)
            }
        }
        if(component is JPanel) component.components.forEach { it.addMouseListener(triggerPopup) }
        else                          component.addMouseListener(triggerPopup)
        add(component)
    }

    private fun initPopup(list: List<BeControl>?) {
        list ?: return
        myList.model = JBList.createDefaultListModel(*list.toTypedArray())
        myCache.resetCounter()
        myList.cellRenderer = myCellRenderer
    }
}
