package com.jetbrains.rdserver.ui

import com.jetbrains.rd.ide.model.ScreenPoint
import javax.swing.JComponent

/** Runs the host's UI work for a guest: where the guest acted, so that popups opened meanwhile show there. */
class BackendClientComponentHost private constructor() {
  private val positions = HashMap<JComponent, ScreenPoint>()

  /** The guest's screen point for the component while a [withScreenPosition] action runs on it. */
  fun getScreenPosition(component: JComponent): ScreenPoint? = positions[component]

  fun withScreenPosition(component: JComponent, point: ScreenPoint?, action: () -> Unit) {
    // With no point nothing is recorded, but the action still runs.
    if (point == null) return action()
    val previous = positions.put(component, point)
    try {
      action()
    }
    finally {
      // Puts back the outer point, so nested calls unwind: outer A, inner B gives B inside, A
      // after, nothing at the end.
      if (previous == null) positions.remove(component) else positions[component] = previous
    }
  }

  companion object {
    private val instance = BackendClientComponentHost()

    fun getInstance(): BackendClientComponentHost = instance
  }
}
