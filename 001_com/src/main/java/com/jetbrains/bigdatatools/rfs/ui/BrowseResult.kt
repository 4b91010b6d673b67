/*
 * Pairs an existing remote file with an optional suffix, deriving the combined target path and the
 * name of its last directory.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.directoryWithSuffix

data class BrowseResult(val existingInfo: FileInfo,
                        val suffix: String?) {
  /**
   * Suffix "a/b/" gives "b", since the trailing slash is removed first; a null suffix falls back
   * to the file's own name.
   */
  val lastDirectoryName: String = suffix?.removeSuffix("/")?.substringAfterLast("/") ?: existingInfo.name

  val driver: Driver = existingInfo.driver
  val path: RfsPath = driver.directoryWithSuffix(existingInfo.path, suffix)
}
