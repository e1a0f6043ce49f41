// Stand-in for the IDE's inlay presentation listener: told when an inlay hint's presentation changes.
package com.intellij.codeInsight.hints.presentation

/**
 * Empty here, whereas the IDE's interface declares content and size change callbacks.
 */
interface PresentationListener
