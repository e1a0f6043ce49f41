package com.jetbrains.codeWithMe.model

/** A keymap of the client, mirrored on the host under its name. */
class RemoteControlKeymap(val name: String)
