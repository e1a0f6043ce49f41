// Stand-in for the IDE's light-service annotation: a class so marked is its own service, with no plugin.xml entry.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}
