/*
 * Looks up the project's drivers that can execute notes, either all of them or one by external id.
 */
package com.intellij.bigdatatools.notebooks.core.api.executor

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager

object NoteExecutorUtils {
  fun getSupportedDrivers(project: Project?): List<NoteExecutable> {
    // A null project returns an empty list without querying DriverManager.
    return DriverManager.getDrivers(project ?: return emptyList()).filterIsInstance<NoteExecutable>()
  }

  fun getDriver(project: Project?, configId: String): NoteExecutable? {
    return getSupportedDrivers(project).firstOrNull { it.externalId == configId }
  }
}
