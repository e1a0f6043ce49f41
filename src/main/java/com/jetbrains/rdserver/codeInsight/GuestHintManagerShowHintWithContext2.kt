package com.jetbrains.rdserver.codeInsight

import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.jetbrains.rd.ide.model.BeHint
import java.util.EventObject

class GuestHintManagerShowHintWithContext2(
  private val hint: LightweightHint,
  private val beHint: BeHint,
) : HintListener {
    override fun hintHidden(event: EventObject) {
        hint.removeHintListener(this)
        beHint.onHidden.fire(Unit)
    }
}
