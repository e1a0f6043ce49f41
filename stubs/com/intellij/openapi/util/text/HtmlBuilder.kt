// Stand-in for the IDE's HtmlBuilder: builds escaped HTML text. The IDE's tooltips render it as HTML; plain Swing
// needs the <html> tag for that, so toString() gives the text wrapped in it.
package com.intellij.openapi.util.text

class HtmlBuilder {
  private val text = StringBuilder()

  fun append(plain: String): HtmlBuilder = apply {
    plain.forEach {
      when (it) {
        '<' -> text.append("&lt;")
        '>' -> text.append("&gt;")
        '&' -> text.append("&amp;")
        '"' -> text.append("&quot;")
        else -> text.append(it)
      }
    }
  }

  fun br(): HtmlBuilder = apply { text.append("<br/>") }

  override fun toString(): String = "<html>$text</html>"
}
