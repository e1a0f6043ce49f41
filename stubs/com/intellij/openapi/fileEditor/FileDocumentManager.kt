// Stand-in for the IDE's file document manager: one document per file, loaded from the file's content.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.util.WeakHashMap

class FileDocumentManager private constructor() {
  private class FileDocument(val file: VirtualFile, @Volatile override var text: String) : Document {
    override val textLength: Int get() = text.length
    @Volatile override var modificationStamp = 0L

    /**
     * No write-action check here, unlike the IDE's documents, which require one.
     */
    override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
      if (startOffset < 0 || startOffset > endOffset || endOffset > text.length) throw IndexOutOfBoundsException("Invalid range $startOffset-$endOffset of $textLength")
      text = text.substring(0, startOffset) + s + text.substring(endOffset)
      modificationStamp++
    }
    override fun toString() = "Document(${file.name})"
  }

  private val documents = WeakHashMap<VirtualFile, FileDocument>()

  fun getDocument(file: VirtualFile): Document = synchronized(documents) {
    documents.getOrPut(file) { FileDocument(file, String(file.contentsToByteArray(), Charsets.UTF_8)) }
  }

  fun getFile(document: Document): VirtualFile? = (document as? FileDocument)?.file

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic fun getInstance(): FileDocumentManager = instance
  }
}
