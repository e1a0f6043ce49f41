// Stand-in for the IDE's external-system progress events: an operation of a running task started, reported its status, finished with a result.
package com.intellij.openapi.externalSystem.model.task.event

interface OperationDescriptor {
  val displayName: String
  val eventTime: Long
}

interface OperationResult

interface SuccessResult : OperationResult

interface FailureResult : OperationResult

interface SkippedResult : OperationResult

interface ExternalSystemProgressEvent<T : OperationDescriptor> {
  val eventId: String
  val parentEventId: String?
  val descriptor: T
}

class ExternalSystemStartEvent<T : OperationDescriptor>(
  override val eventId: String, override val parentEventId: String?, override val descriptor: T) : ExternalSystemProgressEvent<T>

class ExternalSystemStatusEvent<T : OperationDescriptor>(
  override val eventId: String, override val parentEventId: String?, override val descriptor: T) : ExternalSystemProgressEvent<T>

class ExternalSystemFinishEvent<T : OperationDescriptor>(
  override val eventId: String, override val parentEventId: String?, override val descriptor: T,
  val operationResult: OperationResult) : ExternalSystemProgressEvent<T>
