// Stand-in for the IDE's startup activity: run once a project is opened (plugin.xml: postStartupActivity).
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
