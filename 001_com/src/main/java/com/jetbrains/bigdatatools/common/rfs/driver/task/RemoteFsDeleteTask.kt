package com.jetbrains.bigdatatools.common.rfs.driver.task

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

abstract class RemoteFsDeleteTask(val path: RfsPath, title: String = "Delete $path") : RemoteFsTask(title) {
  constructor(driver: Driver, path: RfsPath) : this(path, "Delete ${driver.presentableName}/$path")

  /** Reloads the deleted file's folder, so the file leaves the tree. */
  protected fun refreshParent(driver: Driver) {
    path.parent?.let { driver.fileInfoManager.refreshFiles(it) }
  }
}
