// Stand-in for the API status annotations.
package org.jetbrains.annotations

/**
 * Only ScheduledForRemoval, with no inVersion; the real ApiStatus also has Internal and
 * Experimental.
 */
object ApiStatus {
  annotation class ScheduledForRemoval
}
