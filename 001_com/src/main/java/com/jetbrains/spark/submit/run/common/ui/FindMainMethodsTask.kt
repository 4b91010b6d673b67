/*
 * A cancellable progress task that returns the main classes found in the jar at path, passing its
 * indicator on to the search.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.spark.submit.run.ui.CommonSparkEditorUtil

class FindMainMethodsTask(
  private val path: String,
  project: Project?,
  title: String
) : Task.WithResult<List<String>, Exception>(project, title, true) {

  override fun compute(indicator: ProgressIndicator): List<String> =
    CommonSparkEditorUtil.findMainClassesInJar(path, indicator)
}
