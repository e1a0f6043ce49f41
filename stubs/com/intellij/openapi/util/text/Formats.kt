// Stand-in for the IDE's text formats of sizes and durations.
package com.intellij.openapi.util.text

import java.time.Duration

object Formats {
  /** "1 h 2 m 3 s 40 ms" style: the non-zero units, largest first; "0 ms" for nothing. */
  @JvmStatic
  fun formatDuration(duration: Duration): String {
    var rest = duration.toMillis()
    val parts = ArrayList<String>()
    for ((unit, millis) in listOf("d" to 86_400_000L, "h" to 3_600_000L, "m" to 60_000L, "s" to 1_000L, "ms" to 1L)) {
      val count = rest / millis
      if (count > 0) parts += "$count $unit"
      rest %= millis
    }
    return if (parts.isEmpty()) "0 ms" else parts.joinToString(" ")
  }
}
