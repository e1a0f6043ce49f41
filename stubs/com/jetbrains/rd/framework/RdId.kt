// Stand-in for the rd framework's entity id (in memory: a plain value).
package com.jetbrains.rd.framework

data class RdId(val hash: Long)
