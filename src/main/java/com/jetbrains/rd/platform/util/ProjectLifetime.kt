package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

private val projectLifetimes = ConcurrentHashMap<Project, Lifetime>()

/** Lives while the project is open. */
val Project.lifetime: Lifetime
  get() = projectLifetimes.getOrPut(this) { createLifetime().also { it.onTermination { projectLifetimes.remove(this) } } }

private val applicationLifetimes = ConcurrentHashMap<Application, Lifetime>()

/** Lives while the application runs. */
fun getLifetime(application: Application): Lifetime =
  applicationLifetimes.getOrPut(application) { application.createLifetime().also { it.onTermination { applicationLifetimes.remove(application) } } }
