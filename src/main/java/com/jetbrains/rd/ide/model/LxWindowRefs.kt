package com.jetbrains.rd.ide.model

/** The host's IDE frame. */
class LxIdeFrameRef : LxWindowRef()

/** A host window that is not streamed by LUX. */
class LxNonLuxWindowRef : LxWindowRef()

/** A LUX window of the host, by its peer's id. */
class LxLuxWindowRef(val id: Int) : LxWindowRef()
