package com.jetbrains.ide.model.uiautomation

/** The base of the protocol's UI controls. */
abstract class BeControl
