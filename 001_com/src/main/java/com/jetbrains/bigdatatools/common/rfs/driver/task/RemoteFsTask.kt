/*
 * Base of the background file-system tasks. safeExecute runs the task and returns what it threw,
 * and the title doubles as the text of toString.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.task

import com.intellij.openapi.progress.ProgressIndicator

abstract class RemoteFsTask(val title: String) {
  abstract fun run(indicator: ProgressIndicator)

  /**
   * Returns null on success and otherwise the caught Throwable, of any kind, without rethrowing
   * it.
   */
  fun safeExecute(indicator: ProgressIndicator): Throwable? = try {
    run(indicator)
    null
  }
  catch (t: Throwable) {
    t
  }

  override fun toString(): String = title
}
