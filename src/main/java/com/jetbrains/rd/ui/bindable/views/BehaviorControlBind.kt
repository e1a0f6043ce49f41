package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.keymap.KeymapManager
import com.jetbrains.ide.model.uiautomation.BeActionIdListener
import com.jetbrains.ide.model.uiautomation.BeActionListener
import com.jetbrains.ide.model.uiautomation.BeControlAction
import com.jetbrains.ide.model.uiautomation.BeControlActionListener
import com.jetbrains.ide.model.uiautomation.BeMouseAction
import com.jetbrains.ide.model.uiautomation.BeMouseListener
import com.jetbrains.ide.model.uiautomation.BePopupListener
import com.jetbrains.ide.model.uiautomation.BePredefinedShortcutListener
import com.jetbrains.ide.model.uiautomation.BeShortcutListener
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bindable.views.utils.getCustomShortCut
import com.jetbrains.rd.ui.util.getShortcutSet
import com.jetbrains.rd.ui.util.registerShortcuts
import com.jetbrains.rd.util.reactive.IViewableList

import javax.swing.JComponent

internal class BehaviorControlBind(private val target: JComponent) : (IViewableList.Event<BeActionListener>) -> Unit {
    override fun invoke(event: IViewableList.Event<BeActionListener>) {
        val newActionListener = event.newValueOpt
        when (newActionListener) {
            is BeShortcutListener -> {
                val shortcutSet = newActionListener.getShortcutSet(target) ?: return
                target.registerShortcuts(shortcutSet, newActionListener)
            }

            is BeActionIdListener -> {
                val shortcuts = KeymapManager.getInstance()?.let { keymapManager ->
                    keymapManager.activeKeymap.getShortcuts(newActionListener.actionId)
                } ?: Shortcut.EMPTY_ARRAY
                if (shortcuts.isEmpty()) return
                target.registerShortcuts(CustomShortcutSet(*shortcuts), newActionListener)
            }

            is BePredefinedShortcutListener -> target.registerShortcuts(newActionListener.shortcut.getCustomShortCut(), newActionListener)

            is BePopupListener -> TreeTraverse.thisAndDescendantsDfs(target, BindDescendantFilter).forEach {
                it.addMouseListener(BindMouseListener(target, newActionListener))
            }

            is BeMouseListener -> when (newActionListener.mouseAction) {
                BeMouseAction.CLICK -> target.addMouseListener(BindMouseClickListener(newActionListener))
                BeMouseAction.DOUBLE_CLICK -> BindMouseDoubleClickListener(newActionListener).installOn(target)
                else -> {}
            }

            is BeControlActionListener -> when (newActionListener.action) {
                BeControlAction.FOCUS_LOST -> target.addFocusListener(BindFocusLostListener(newActionListener))
                BeControlAction.FOCUS_GAINED -> target.addFocusListener(BindFocusGainedListener(newActionListener))
                else -> {}
            }
        }
    }
}
