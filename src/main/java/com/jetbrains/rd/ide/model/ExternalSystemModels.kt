package com.jetbrains.rd.ide.model

/** A task of an external build system as the client sees it: the system, the kind of task, the task's id. */
class ExternalSystemTaskIdModel(val projectSystemId: String, val type: ExternalSystemTaskTypeModel, val id: Int)

enum class ExternalSystemTaskTypeModel { ResolveProject, RefreshTasksList, ExecuteTask }

/** An operation of a task: its name and when it happened. */
class OperationDescriptorModel(val displayName: String, val eventTime: Long)

enum class OperationResultModel { Success, Failure, Skipped }

/** An event of a running task's operation, under its parent operation. */
abstract class ExternalSystemTaskExecutionEventModel(val eventId: String, val parentEventId: String?, val descriptor: OperationDescriptorModel)

/**
 * Events of one task link to their parents by eventId; a null parent marks a top-level operation.
 */
class ExternalSystemStartEventModel(eventId: String, parentEventId: String?, descriptor: OperationDescriptorModel) :
  ExternalSystemTaskExecutionEventModel(eventId, parentEventId, descriptor)

class ExternalSystemStatusEventModel(eventId: String, parentEventId: String?, descriptor: OperationDescriptorModel) :
  ExternalSystemTaskExecutionEventModel(eventId, parentEventId, descriptor)

/**
 * Only a finish event carries a result.
 */
class ExternalSystemFinishEventModel(val result: OperationResultModel, eventId: String, parentEventId: String?, descriptor: OperationDescriptorModel) :
  ExternalSystemTaskExecutionEventModel(eventId, parentEventId, descriptor)
