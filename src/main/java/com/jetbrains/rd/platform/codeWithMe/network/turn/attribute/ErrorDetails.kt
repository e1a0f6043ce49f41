package com.jetbrains.rd.platform.codeWithMe.network.turn.attribute

// The ERROR-CODE attribute of a TURN error response: the code (class * 100 + number) and the server's reason
data class ErrorDetails(val errorCode: Char, val errorNumber: Byte, val errorClass: Byte, val reasonPhrase: String?)
