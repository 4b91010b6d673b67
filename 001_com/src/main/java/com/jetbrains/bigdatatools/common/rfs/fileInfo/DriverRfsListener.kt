/*
 * Callbacks for changes in a driver's file tree. Each has an empty default, so a listener
 * overrides only the events it needs.
 */
package com.jetbrains.bigdatatools.common.rfs.fileInfo

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult

interface DriverRfsListener {
  fun nodeUpdated(path: RfsPath) {}

  fun fileInfoLoaded(path: RfsPath, fileInfo: SafeResult<FileInfo>) {}

  fun childrenLoaded(path: RfsPath, children: SafeResult<RfsFileInfoChildren>) {}

  fun treeUpdated(path: RfsPath, propagate: Boolean = false) {}
}
