// Stand-in for the IDE's per-file highlighting level ("Highlighting level" of a file), telling the project's bus of each change.
package com.intellij.codeInsight.daemon.impl.analysis

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.messages.Topic
import java.util.WeakHashMap

enum class FileHighlightingSetting { NONE, SKIP_HIGHLIGHTING, SKIP_INSPECTION, ESSENTIAL, FORCE_HIGHLIGHTING }

fun interface FileHighlightingSettingListener {
  fun settingChanged(root: PsiElement, setting: FileHighlightingSetting)

  companion object {
    @JvmField val SETTING_CHANGE = Topic("file highlighting setting change", FileHighlightingSettingListener::class.java)
  }
}

class HighlightingSettingsPerFile private constructor(private val project: Project) {
  private val settings = WeakHashMap<PsiFile, FileHighlightingSetting>()

  fun getHighlightingSettingForRoot(root: PsiElement): FileHighlightingSetting =
    synchronized(settings) { settings[root.containingFile] } ?: FileHighlightingSetting.FORCE_HIGHLIGHTING

  fun setHighlightingSettingForRoot(root: PsiElement, setting: FileHighlightingSetting) {
    val old = synchronized(settings) { settings.put(root.containingFile, setting) }
    if (old != setting) project.messageBus.syncPublisher(FileHighlightingSettingListener.SETTING_CHANGE).settingChanged(root, setting)
  }

  companion object {
    private val instances = WeakHashMap<Project, HighlightingSettingsPerFile>()

    @JvmStatic fun getInstance(project: Project): HighlightingSettingsPerFile =
      synchronized(instances) { instances.getOrPut(project) { HighlightingSettingsPerFile(project) } }
  }
}
