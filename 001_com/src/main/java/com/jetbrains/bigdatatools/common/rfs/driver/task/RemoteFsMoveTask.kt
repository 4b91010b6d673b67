/*
 * Base of the tasks that copy or move a file to a target path. By default the target is on the
 * source's own driver and the task is a move, and subclasses override both. The ProgressIndicator
 * entry point wraps the indicator in a copy-move context and calls the context-based run.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.task

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

abstract class RemoteFsMoveTask(val rootFromInfo: FileInfo, val rootToPath: RfsPath)
  : RemoteFsTask("${rootFromInfo.driver.presentableName}/${rootFromInfo.path} -> $rootToPath") {
  val fromDriver: Driver
    get() = rootFromInfo.driver

  open val toDriver: Driver
    get() = rootFromInfo.driver

  open val isMove: Boolean
    get() = true

  /**
   * LocalFileInfo's rename returns false here.
   */
  open fun isNeedPrecalculate(): Boolean = true

  open fun moveUserInfoMessage(): String? = null

  abstract fun run(context: RfsCopyMoveContext)

  override fun run(indicator: ProgressIndicator) {
    // The context is built with null as its first argument and the given indicator.
    run(RfsCopyMoveContext(null, indicator))
  }
}
