// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun runBackgroundableTask(title: String, project: Project? = null, cancellable: Boolean = true,
                          task: (indicator: ProgressIndicator) -> Unit): Task.Backgroundable {
  val result = object : Task.Backgroundable(project, title, cancellable) {
    override fun run(indicator: ProgressIndicator) = task(indicator)
  }
  ProgressManager.getInstance().run(result)
  return result
}

/**
 * Plain runBlocking, unlike the platform's: cancelling the caller's progress or job never reaches
 * the action.
 */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking { action() }
