// Stand-in for the IDE's editor gutter: the strip left of an editor's text where line markers and icons are painted.
package com.intellij.openapi.editor

interface EditorGutter
