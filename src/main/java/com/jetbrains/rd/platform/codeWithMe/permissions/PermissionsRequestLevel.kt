package com.jetbrains.rd.platform.codeWithMe.permissions

/** The access a guest asks the host for. */
enum class PermissionsRequestLevel {
  /**
   * The only level a guest can ask for.
   */
  FULL_ACCESS
}
