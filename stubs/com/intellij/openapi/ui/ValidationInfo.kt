// Stand-in for the IDE's ValidationInfo: the message of a failed check and the component it is about.
package com.intellij.openapi.ui

import javax.swing.JComponent

class ValidationInfo(@JvmField val message: String, @JvmField val component: JComponent?)
