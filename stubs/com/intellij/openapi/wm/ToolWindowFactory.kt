// Stand-in for the IDE's tool window factory: what a plug-in registers to fill a tool window.
package com.intellij.openapi.wm

interface ToolWindowFactory
