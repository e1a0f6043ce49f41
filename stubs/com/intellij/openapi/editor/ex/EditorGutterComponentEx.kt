// Stand-in for the IDE's gutter component: the line marker area (free painters) from x = 0, then the icon area.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.EditorGutter
import javax.swing.JComponent

open class EditorGutterComponentEx : JComponent(), EditorGutter {
  open val lineMarkerAreaOffset: Int get() = 0
  open val iconAreaOffset: Int get() = lineMarkerAreaOffset + 8
}
