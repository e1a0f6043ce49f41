package com.jetbrains.rd.platform.daemon

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.jetbrains.rd.ide.model.RdHighlightingSettings
import com.jetbrains.rd.ide.model.RdHighlightingState

fun FileHighlightingSetting.toModel(): RdHighlightingSettings = RdHighlightingSettings(when (this) {
  // NONE and SKIP_HIGHLIGHTING both become None.
  FileHighlightingSetting.NONE, FileHighlightingSetting.SKIP_HIGHLIGHTING -> RdHighlightingState.None
  FileHighlightingSetting.SKIP_INSPECTION -> RdHighlightingState.Syntax
  FileHighlightingSetting.ESSENTIAL -> RdHighlightingState.Essential
  FileHighlightingSetting.FORCE_HIGHLIGHTING -> RdHighlightingState.Inspections
})

/**
 * Because None always maps back to SKIP_HIGHLIGHTING, a NONE setting does not survive a round
 * trip.
 */
fun RdHighlightingSettings.fromModel(): FileHighlightingSetting = when (state) {
  RdHighlightingState.None -> FileHighlightingSetting.SKIP_HIGHLIGHTING
  RdHighlightingState.Syntax -> FileHighlightingSetting.SKIP_INSPECTION
  RdHighlightingState.Essential -> FileHighlightingSetting.ESSENTIAL
  RdHighlightingState.Inspections -> FileHighlightingSetting.FORCE_HIGHLIGHTING
}
