// Stand-in for the IDE's external build system id (Gradle, Maven...).
package com.intellij.openapi.externalSystem.model

/**
 * Compares by identity here, unlike the IDE's, which compares ids.
 */
class ProjectSystemId(val id: String)
