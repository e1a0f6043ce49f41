// Stand-in for the terminal plug-in's id of a terminal session's port forwarding.
package org.jetbrains.plugins.terminal.block.reworked.session.rpc

data class TerminalPortForwardingId(val id: Int)
