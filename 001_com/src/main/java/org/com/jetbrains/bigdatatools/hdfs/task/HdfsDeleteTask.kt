/*
 * Runs a recursive HDFS delete of one file info's path through that file's own driver, then
 * refreshes the parent listing.
 */
package org.com.jetbrains.bigdatatools.hdfs.task

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsDeleteTask
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsDriver
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsFileInfo

class HdfsDeleteTask(val fileInfo: HdfsFileInfo) : RemoteFsDeleteTask(fileInfo.path) {
  val driver: HdfsDriver = fileInfo.driver

  override fun run(indicator: ProgressIndicator) {
    driver.checkIsNotTunnel()
    // The true argument makes the delete recursive, so a folder goes along with its contents.
    driver.withFs { fs -> fs.delete(driver.toFsAbsolutePath(path, fs), true) }
    refreshParent(driver)
  }
}
