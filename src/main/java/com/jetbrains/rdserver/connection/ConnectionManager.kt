package com.jetbrains.rdserver.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.FramedByteChannelImpl
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.AcceptedFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.DeclinedFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.ForceTerminateWireFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory.checkFrameType
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.MessageFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.TransportIndexFrame
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSession
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.limits.ConnectionLimits
import com.jetbrains.rdserver.status.BackendStatusBarHost
import com.jetbrains.rdserver.ui.dialogs.CWMHostAcceptUserDialog
import com.jetbrains.rdserver.users.BackendUserManager
import kotlinx.coroutines.runBlocking
import java.nio.channels.ByteChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Takes each guest's connection through the join handshake: the guest's transport index is answered with an acceptance,
 * its join request (a message frame holding the user's name) is put to the host in a dialog, and the guest gets
 * ACCEPTED, with its sessions and user registered while the connection lives, or DECLINED and the connection closes.
 */
class ConnectionManager(private val project: Project) {
  /**
   * Counts every guest ever accepted, so each gets a distinct number and client id; it is never
   * decremented.
   */
  private val guests = AtomicInteger()

  /** Guests may join while the lifetime lives. */
  fun startSession(lifetime: Lifetime) = userManager().enableSession(lifetime)

  fun accept(lifetime: Lifetime, channel: SocketChannel) {
    // One nested lifetime per guest: ending the listener's lifetime ends every connection.
    val connection = lifetime.createNested()
    // The raw channel is closed however the connection ends.
    connection.onTermination { channel.close() }
    val guestNumber = guests.incrementAndGet()
    // the channel's reader closes it when the guest goes away: the connection ends with it
    val guestChannel = object : ByteChannel by channel {
      override fun close() {
        channel.close()
        // The termination handler closes the raw channel, not this wrapper, so this doesn't loop.
        connection.terminate()
      }
    }
    val framed = FramedByteChannelImpl(connection, "guest $guestNumber", guestChannel)
    // The handshake blocks on reads, so it runs off the listener's thread, which keeps accepting.
    thread(isDaemon = true, name = "Join handshake of guest $guestNumber") {
      try {
        val userName = runBlocking {
          // Any exception here, including the `!!` on a missing frame, ends the connection below.
          framed.receiveSingleFrame()!!.checkFrameType<TransportIndexFrame>()
          framed.send(FrameFactory.createTransportAcceptanceFrame(true))
          // Kotlin's String(ByteArray) decodes the payload as UTF-8.
          String(framed.receiveSingleFrame()!!.checkFrameType<MessageFrame>().payload)
        }
        val clientId = ClientId("Guest-$guestNumber")
        // The dialog has to be shown on the event thread, so the host is asked there.
        application.invokeLater { askHost(connection, framed, userName, clientId) }
      } catch (e: Exception) {
        logger.warn("Guest $guestNumber failed to join", e)
        connection.terminate()
      }
    }
  }

  private fun askHost(connection: LifetimeDefinition, framed: FramedByteChannelImpl, userName: String, clientId: ClientId) {
    val dialog = CWMHostAcceptUserDialog(project, userName, clientId)
    Disposer.register(dialog.disposable) {
      // Runs when the dialog is disposed, however it closes; the limits are consulted only after
      // OK, and a guest over them is declined like a refused one.
      if (dialog.isOK && project.getService(ConnectionLimits::class.java).guestJoined(connection)) admit(connection, framed, userName, clientId)
      else {
        logger.info("$userName was declined")
        // The decline goes out before terminating, which closes the channel.
        framed.send(DeclinedFrame())
        connection.terminate()
      }
    }
    // The callback above is registered before showing, so the result is always handled.
    dialog.show()
  }

  private fun admit(connection: LifetimeDefinition, framed: FramedByteChannelImpl, userName: String, clientId: ClientId) {
    logger.info("$userName joined as $clientId")
    // An empty disposable that only groups the guest's sessions and services for one dispose.
    val sessions = object : Disposable { override fun dispose() {} }
    // Leaving disposes the group and everything registered to it below.
    connection.onTermination { Disposer.dispose(sessions) }
    val appSession = RemoteAppSession(clientId, userName)
    ClientSessionsManager.registerSession(sessions, appSession)
    val projectSession = RemoteProjectSession(appSession, project)
    ClientSessionsManager.registerSession(sessions, projectSession)
    Disposer.register(sessions, projectSession)
    projectSession.createServices()
    // The guest's session services, released when the guest leaves
    Disposer.register(sessions, BackendStatusBarHost(projectSession))
    userManager().guestJoined(connection, RdUserModel(clientId.value, userName, clientId.value))
    // A termination frame from the guest or a channel error ends the connection, and with it the
    // sessions.
    framed.adviseOnFrameReceived(connection) { if (it is ForceTerminateWireFrame) connection.terminate() }
    framed.adviseOnErrorReceived(connection) { connection.terminate() }
    // The guest gets ACCEPTED only once its sessions, user and listeners are in place.
    framed.send(AcceptedFrame())
    // The listeners are set before receiving starts, so no frame from the guest goes unhandled.
    framed.startReceiving()
  }

  /**
   * Throws ClassCastException if the project's user manager is not the backend one.
   */
  private fun userManager() = UserManager.getInstance(project) as BackendUserManager

  companion object {
    private val logger = logger<ConnectionManager>()
  }
}
