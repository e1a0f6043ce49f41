package com.jetbrains.rd.platform.codeWithMe.control.following

import com.intellij.openapi.project.Project

/** The project's marks of where session users are in the editors; made once the first user joins. */
class CodeWithMeEditorMarkService(val project: Project) {
  companion object {
    /**
     * One instance per project, taken from the project's service container.
     */
    fun getInstance(project: Project): CodeWithMeEditorMarkService = project.getService(CodeWithMeEditorMarkService::class.java)
  }
}
