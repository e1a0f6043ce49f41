package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property

/** A guest's view of the host's run configurations: the unique id of the configuration the guest has selected. */
class CodeWithMeRunConfigurationsModel(clientCurrentConfiguration: String?) {
  /**
   * Starts at the given id; null means the guest has selected no configuration.
   */
  val clientCurrentConfiguration = Property(clientCurrentConfiguration)
}
