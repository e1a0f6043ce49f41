package com.jetbrains.rdserver.execution

import com.intellij.idea.openProject
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEvent
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.model.task.event.OperationDescriptor
import com.jetbrains.rd.ide.model.ExternalSystemFinishEventModel
import com.jetbrains.rd.ide.model.ExternalSystemTaskTypeModel
import com.jetbrains.rd.ide.model.OperationResultModel
import com.jetbrains.rdserver.internal.TestIde
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ExternalSystemModelUtilsTest {
  @Test
  fun `a build task and its finished operation reach the client's models`() {
    val ide = TestIde()
    val application = ide.start()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val gradle = ProjectSystemId("GRADLE")
    val build = ExternalSystemTaskId(gradle, ExternalSystemTaskType.EXECUTE_TASK)
    val sync = ExternalSystemTaskId(gradle, ExternalSystemTaskType.RESOLVE_PROJECT)

    // The same task id always maps to the same model id, and a different task type maps to
    // another.
    val model = build.toModel(project)
    assertEquals("GRADLE" to ExternalSystemTaskTypeModel.ExecuteTask, model.projectSystemId to model.type)
    assertEquals(model.id, build.toModel(project).id)
    assertNotEquals(model.id, sync.toModel(project).id)

    // Only the display name is checked after the conversion.
    val compile = object : OperationDescriptor {
      override val displayName = ":compileKotlin"
      override val eventTime = 1000L
    }
    // Event id "2" and parent id "1" keep their places, and a FailureResult becomes
    // OperationResultModel.Failure. The cast checks that a finish event stays a finish event
    // model.
    val event = ExternalSystemFinishEvent("2", "1", compile, object : FailureResult {}).toModel() as ExternalSystemFinishEventModel
    assertEquals(listOf(OperationResultModel.Failure, "2", "1", ":compileKotlin"),
                 listOf(event.result, event.eventId, event.parentEventId, event.descriptor.displayName))
    application.exit()
  }
}
