package com.jetbrains.ide.model.uiautomation

/**
 * How a grid element sits in its cell; BeGridElement uses Default unless told otherwise.
 */
enum class BeAlignment { Default, JustifiedDefault, Left, Right, Top, Bottom, Center, Stretch }
