package com.jetbrains.rd.actions

/** Marks the enums of a guest's access levels (files, terminal, run, tool windows). */
interface AccessLevelMarker
