// Stand-in for the IDE's diff request chains: the diffs one diff window steps through, and a chain of one request.
package com.intellij.diff.chains

import com.intellij.diff.requests.DiffRequest

interface DiffRequestChain {
  val requests: List<DiffRequest>
}

class SimpleDiffRequestChain(request: DiffRequest) : DiffRequestChain {
  override val requests: List<DiffRequest> = listOf(request)
}
