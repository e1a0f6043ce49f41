package com.jetbrains.rdserver.execution

import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemProgressEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemStartEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemStatusEvent
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.model.task.event.OperationDescriptor
import com.intellij.openapi.externalSystem.model.task.event.SkippedResult
import com.intellij.openapi.externalSystem.model.task.event.SuccessResult
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ExternalSystemFinishEventModel
import com.jetbrains.rd.ide.model.ExternalSystemStartEventModel
import com.jetbrains.rd.ide.model.ExternalSystemStatusEventModel
import com.jetbrains.rd.ide.model.ExternalSystemTaskExecutionEventModel
import com.jetbrains.rd.ide.model.ExternalSystemTaskIdModel
import com.jetbrains.rd.ide.model.ExternalSystemTaskTypeModel
import com.jetbrains.rd.ide.model.OperationDescriptorModel
import com.jetbrains.rd.ide.model.OperationResultModel
import com.jetbrains.rd.platform.codeWithMe.ThreadSafeIdHolder

internal fun ExternalSystemTaskType.toModel(): ExternalSystemTaskTypeModel =
  when(this) {
    ExternalSystemTaskType.RESOLVE_PROJECT -> ExternalSystemTaskTypeModel.ResolveProject
    ExternalSystemTaskType.REFRESH_TASKS_LIST -> ExternalSystemTaskTypeModel.RefreshTasksList
    ExternalSystemTaskType.EXECUTE_TASK -> ExternalSystemTaskTypeModel.ExecuteTask
  }

internal fun ExternalSystemTaskId.toModel(project: Project): ExternalSystemTaskIdModel {
  val holder = project.service<ThreadSafeIdHolder>()
  val id = holder.getId(this)
  return ExternalSystemTaskIdModel(projectSystemId.id, type.toModel(), id)
}

internal fun ExternalSystemProgressEvent<out OperationDescriptor>.toModel(): ExternalSystemTaskExecutionEventModel? {
  val descriptorModel = OperationDescriptorModel(descriptor.displayName, descriptor.eventTime)
  return when (this) {
    is ExternalSystemStartEvent<out OperationDescriptor> -> ExternalSystemStartEventModel(
      eventId,
      parentEventId,
      descriptorModel
    )
    is ExternalSystemStatusEvent<out OperationDescriptor> -> ExternalSystemStatusEventModel(
      eventId,
      parentEventId,
      descriptorModel
    )
    is ExternalSystemFinishEvent<out OperationDescriptor> -> {
      val operationResultModel = when (operationResult) {
        is SuccessResult -> OperationResultModel.Success
        is FailureResult -> OperationResultModel.Failure
        is SkippedResult -> OperationResultModel.Skipped
        else -> TODO()
      }
      ExternalSystemFinishEventModel(
        operationResultModel,
        eventId,
        parentEventId,
        descriptorModel
      )
    }
    else -> null
  }
}
