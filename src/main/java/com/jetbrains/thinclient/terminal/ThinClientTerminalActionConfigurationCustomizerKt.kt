@file:JvmName("ThinClientTerminalActionConfigurationCustomizerKt")

package com.jetbrains.thinclient.terminal

import com.intellij.openapi.diagnostic.Logger

/**
 * File-level logger named after the customizer class and shared across this package.
 */
internal val logger = Logger.getInstance(ThinClientTerminalActionConfigurationCustomizer::class.java)
