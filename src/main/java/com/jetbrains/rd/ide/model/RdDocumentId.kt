package com.jetbrains.rd.ide.model

/** Names a document the host shares with its clients, by the URL of its file. */
data class RdDocumentId(val fileUrl: String)
