package com.jetbrains.rdserver.connection

import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.FramedByteChannelImpl
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.MessageFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.TransportAcceptanceFrame
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.ui.dialogs.CWMHostAcceptUserDialog
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import javax.swing.SwingUtilities

/** A guest's side of the join handshake: its transport is accepted, then it asks to join under its name. */
fun joinAsGuest(port: Int, name: String, lifetime: LifetimeDefinition, host: String = "localhost"): FramedByteChannelImpl {
  // Blocking connect; the socket is closed when the lifetime ends.
  val channel = SocketChannel.open(InetSocketAddress(host, port))
  lifetime.onTermination { channel.close() }
  val framed = FramedByteChannelImpl(lifetime, name, channel)
  runBlocking {
    // Transport index 0 goes first; the host must accept the transport before the name is sent, or
    // check throws.
    framed.send(FrameFactory.createTransportIndexFrame(0))
    check((framed.receiveSingleFrame() as TransportAcceptanceFrame).accepted)
    // toByteArray() encodes the name as UTF-8.
    framed.send(MessageFrame(0, 0, name.toByteArray()))
  }
  return framed
}

/** The host answers the guest's join request in the accept dialog, by its own OK or Cancel. */
fun answerJoinDialog(ok: Boolean): CWMHostAcceptUserDialog {
  // Polls up to 100 × 50 ms = 5 s; while more than one accept dialog is open, singleOrNull gives
  // null and it keeps waiting.
  repeat(100) {
    val dialog = DialogWrapper.openDialogs.filterIsInstance<CWMHostAcceptUserDialog>().singleOrNull()
    // The answer runs on the event dispatch thread, and this call waits for it to finish.
    if (dialog != null) return dialog.also { SwingUtilities.invokeAndWait { if (ok) it.doOKAction() else it.doCancelAction() } }
    Thread.sleep(50)
  }
  error("No accept dialog shown")
}

/**
 * Joins the host on localhost at the port as the name, prints the host's answer (README: the accept dialog), and stays
 * for the seconds given third (README: the participants widget).
 */
fun main(args: Array<String>) {
  val lifetime = LifetimeDefinition()
  // Arguments: port (required), name (default "Guest"), seconds to stay (default 0).
  val framed = joinAsGuest(args[0].toInt(), args.getOrElse(1) { "Guest" }, lifetime)
  println(runBlocking { framed.receiveSingleFrame() }!!.javaClass.simpleName)
  // Seconds times 1000 gives milliseconds, e.g. 30 → 30 000.
  Thread.sleep(args.getOrElse(2) { "0" }.toLong() * 1000)
  lifetime.terminate()
}
