package com.jetbrains.rdserver.actions

/** When a guest's action happened; the call-site linkage names it only as a type. */
class ActionTimestamp
