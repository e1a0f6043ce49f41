@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.LxEditorComponent
import com.jetbrains.rd.ide.model.LxLocalComponentId
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.lux.adaptor.LuxComponentAdapter
import com.jetbrains.rdserver.lux.awt.peer.LuxComponentPeer
import java.awt.Component
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.HierarchyBoundsAdapter
import java.awt.event.HierarchyEvent
import javax.swing.SwingUtilities
import sun.awt.AWTAccessor

class LuxBackendLocalEditorBinder : LuxBackendLocalComponentBinder {
    companion object {
        private val LOCAL_COMPONENT_ID_EDITOR_KEY = Key.create<LxLocalComponentId>("LOCAL_COMPONENT_ID_EDITOR_KEY")
    }

    private fun getAdapter(component: Component): LuxComponentAdapter? {
        val window = SwingUtilities.windowForComponent(component) ?: return null
        val peer = AWTAccessor.getComponentAccessor().getPeer<java.awt.peer.ComponentPeer>(window)
        if (peer !is LuxComponentPeer) {
            return null
        }
        return peer.adapter
    }

    override fun accept(component: Component): Boolean {
        if (component !is EditorComponentImpl) {
            return false
        }
        return component.editor.editorKind != EditorKind.DIFF
    }

    override fun bind(component: Component) {
        if (component !is EditorComponentImpl) {
            return
        }
        val adapter = getAdapter(component) ?: return
        val connection = adapter.connection

        val localEditor = component.editor
        val project = localEditor.project

        if (connection == null || project == null) {
            return
        }

        val session = ClientSessionsManager.getProjectSession(project, connection.session.clientId)
                as? RemoteProjectSession ?: return
        val id = BackendEditorHost.getInstance(session).bindEditor(localEditor)
        localEditor.suppressPainting(true)

        val editorModel = LxEditorComponent(id)

        val compListener = object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent?) = bindUpdateBounds(localEditor, adapter, editorModel)

            override fun componentMoved(e: ComponentEvent?) = bindUpdateBounds(localEditor, adapter, editorModel)
        }
        val hbListener = object : HierarchyBoundsAdapter() {
            override fun ancestorResized(e: HierarchyEvent?) = bindUpdateBounds(localEditor, adapter, editorModel)
            override fun ancestorMoved(e: HierarchyEvent?) = bindUpdateBounds(localEditor, adapter, editorModel)
        }

        localEditor.component.addComponentListener(compListener)
        localEditor.component.addHierarchyBoundsListener(hbListener)

        adapter.lifetime.onTermination {
            unbind(component)
            localEditor.component.removeComponentListener(compListener)
            localEditor.component.removeHierarchyBoundsListener(hbListener)
        }

        bindUpdateBounds(localEditor, adapter, editorModel)

        val localId = adapter.addLocalComponent(editorModel)
        localEditor.putUserData(LOCAL_COMPONENT_ID_EDITOR_KEY, localId)
    }

    override fun unbind(component: Component) {
        if (component !is EditorComponentImpl) {
            return
        }
        val adapter = getAdapter(component) ?: return

        val localEditor = component.editor
        localEditor.suppressPainting(false)

        val localId = localEditor.getUserData(LOCAL_COMPONENT_ID_EDITOR_KEY) ?: return

        adapter.removeLocalComponent(localId)
    }

    // Bounds are sent relative to the window the adapter is attached to.
    private fun bindUpdateBounds(editor: EditorImpl, adapter: LuxComponentAdapter, editorModel: LxEditorComponent) {
        val bounds = editor.component.bounds
        bounds.setLocation(SwingUtilities.convertPoint(editor.component, 0, 0, adapter.window))
        editorModel.bounds.set(bounds.toLx())
    }
}
