// Stand-in for the IDE's external-system task ids: which build system runs a task of which kind (one object per task).
package com.intellij.openapi.externalSystem.model.task

import com.intellij.openapi.externalSystem.model.ProjectSystemId

enum class ExternalSystemTaskType { RESOLVE_PROJECT, REFRESH_TASKS_LIST, EXECUTE_TASK }

class ExternalSystemTaskId(val projectSystemId: ProjectSystemId, val type: ExternalSystemTaskType)
