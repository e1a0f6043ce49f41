// Stand-in for the IDE's action places: where an action is shown or invoked from.
package com.intellij.openapi.actionSystem

object ActionPlaces {
  const val MAIN_TOOLBAR = "MainToolbar"
  const val NAVIGATION_BAR_TOOLBAR = "NavBarToolbar"
  const val ACTION_SEARCH = "GoToAction"
  const val POPUP = "popup"

  @JvmStatic fun isMainToolbar(place: String): Boolean = place == MAIN_TOOLBAR
}
