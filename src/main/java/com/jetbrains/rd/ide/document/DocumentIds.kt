package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.RdDocumentId

/** The document is that of a file on the host's disk. */
val RdDocumentId.isLocalFile: Boolean get() = fileUrl.startsWith("file://")
