package com.jetbrains.rd.platform.codeWithMe.network.turn

// A TURN exchange that can't go on: a message the server sent lacks what the client needs
class TurnError(message: String) : Exception(message)
