// Stand-in for the IDE's PSI: a file's PSI is the file itself (no syntax tree), one per file and project.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.WeakHashMap

interface PsiElement {
  val containingFile: PsiFile
}

class PsiFile(val project: Project, val virtualFile: VirtualFile) : PsiElement {
  override val containingFile: PsiFile get() = this
  override fun toString() = "PsiFile(${virtualFile.name})"
}

class PsiDocumentManager private constructor(private val project: Project) {
  private val files = WeakHashMap<VirtualFile, PsiFile>()

  fun getPsiFile(document: Document): PsiFile? {
    val file = FileDocumentManager.getInstance().getFile(document) ?: return null
    return synchronized(files) { files.getOrPut(file) { PsiFile(project, file) } }
  }

  companion object {
    private val managers = WeakHashMap<Project, PsiDocumentManager>()

    @JvmStatic fun getInstance(project: Project): PsiDocumentManager = synchronized(managers) { managers.getOrPut(project) { PsiDocumentManager(project) } }
  }
}
