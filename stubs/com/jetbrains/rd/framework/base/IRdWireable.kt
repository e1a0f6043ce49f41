// Stand-in for the rd framework's wire-bound entity: its id and where it sits in the model.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.RdId

interface IRdWireable {
  val rdid: RdId
  val location: Any
}
