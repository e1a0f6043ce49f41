// Stand-in for the IDE's plug-in loader: reads the registrations of a plugin.xml.
package com.intellij.ide.plugins

import org.w3c.dom.Element
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

class PluginDescriptor(xml: InputStream) {
  private val root: Element = xml.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }

  val id: String = root.getElementsByTagName("id").item(0)?.textContent ?: ""

  /** Each element of the given tag under `<extensions>` (of the name space given, else of any), as its attributes. */
  fun extensions(tag: String, namespace: String? = null): List<Map<String, String>> = elements("extensions", tag, namespace)

  val applicationServices: Map<String, String> get() = services("applicationService")
  val projectServices: Map<String, String> get() = services("projectService")

  private fun services(tag: String) =
    extensions(tag).associate { (it["serviceInterface"] ?: it.getValue("serviceImplementation")) to it.getValue("serviceImplementation") }

  /**
   * Without a name space, any <extensions> section matches; the IDE qualifies each tag by its name
   * space.
   */
  fun elements(section: String, tag: String, namespace: String? = null): List<Map<String, String>> {
    val result = ArrayList<Map<String, String>>()
    val sections = root.getElementsByTagName(section)
    for (i in 0 until sections.length) {
      if (namespace != null && (sections.item(i) as Element).getAttribute("defaultExtensionNs") != namespace) continue
      val nodes = (sections.item(i) as Element).getElementsByTagName(tag)
      for (j in 0 until nodes.length) {
        val attributes = nodes.item(j).attributes
        result += (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
      }
    }
    return result
  }

  companion object {
    fun load(classLoader: ClassLoader = PluginDescriptor::class.java.classLoader): PluginDescriptor =
      PluginDescriptor(classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("No META-INF/plugin.xml on the class path"))
  }
}
