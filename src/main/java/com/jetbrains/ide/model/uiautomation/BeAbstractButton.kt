package com.jetbrains.ide.model.uiautomation

/**
 * The base of clickable controls; it adds nothing to BeControl.
 */
abstract class BeAbstractButton : BeControl()
