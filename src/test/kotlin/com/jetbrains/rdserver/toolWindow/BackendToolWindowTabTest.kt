package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.content.Content
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import javax.swing.ImageIcon
import javax.swing.JButton

class BackendToolWindowTabTest {
  /**
   * The tab name is a list of text parts, and this joins them into one string.
   */
  private val BeAbstractText.plain get() = text.value.parts.joinToString("") { it.text }

  @Test
  fun `a guest's tab of a tool window content follows its name and icon while the lifetime lives`() {
    val content = Content("Run").apply { component = JButton("Stop"); isCloseable = false }
    val lifetime = LifetimeDefinition()
    // The tab model follows the content only while the lifetime lives.
    val tab = createTabModel(content, ClientId("guest"), lifetime)
    assertEquals("Run", tab.tabName.plain)
    assertEquals("Stop", (tab.content as BeButton).text.value)
    assertFalse(tab.closeable)

    content.displayName = "Run: tests"
    // An empty image carries only its description, which becomes the icon id.
    content.icon = ImageIcon(ByteArray(0), "run.svg")
    assertEquals("Run: tests", tab.tabName.plain)
    assertEquals("run.svg", tab.tabName.icon.value?.id)

    lifetime.terminate()
    content.displayName = "Debug"
    // After terminate, the tab keeps its last name.
    assertEquals("Run: tests", tab.tabName.plain)
  }
}
