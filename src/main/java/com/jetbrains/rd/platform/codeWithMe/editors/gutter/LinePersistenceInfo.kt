package com.jetbrains.rd.platform.codeWithMe.editors.gutter

/** What a gutter line keeps of its state. */
interface LinePersistenceInfo
