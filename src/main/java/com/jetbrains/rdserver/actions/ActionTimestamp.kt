package com.jetbrains.rdserver.actions

/** When a guest's action happened; the transcribed classes name it only as a type in their call-site linkage. */
class ActionTimestamp
