// Stand-in for the IDE's licensing facade: the licence the IDE runs under (to whom, whether an evaluation), read from its JSON form.
package com.intellij.ui

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
class LicensingFacade(val licensedTo: String? = null, val isEvaluation: Boolean = false) {
  companion object {
    private val json = Json { ignoreUnknownKeys = true }

    @Volatile private var instance: LicensingFacade? = null

    /** The licence in force, null when there is none. */
    @JvmStatic fun getInstance(): LicensingFacade? = instance

    @JvmStatic fun setInstance(facade: LicensingFacade?) { instance = facade }

    @JvmStatic fun fromJson(text: String): LicensingFacade = json.decodeFromString(serializer(), text)
  }
}
