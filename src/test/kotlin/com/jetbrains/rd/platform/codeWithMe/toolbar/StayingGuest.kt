package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.joinAsGuest
import kotlinx.coroutines.runBlocking

/** Joins the host on localhost at the port as the name, prints the host's answer and stays until stopped (README: the session button). */
fun main(args: Array<String>) {
  val lifetime = LifetimeDefinition()
  // The port is required; the name falls back to "Guest" without a second argument.
  val framed = joinAsGuest(args[0].toInt(), args.getOrElse(1) { "Guest" }, lifetime)
  println(runBlocking { framed.receiveSingleFrame() }!!.javaClass.simpleName)
  // Keeps the process, and with it the guest, alive until it is killed.
  Thread.sleep(Long.MAX_VALUE)
}
