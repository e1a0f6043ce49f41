// Stand-in for the annotation of user-visible texts.
package org.jetbrains.annotations

/**
 * Has no capitalization attribute, unlike the real Nls.
 */
annotation class Nls
