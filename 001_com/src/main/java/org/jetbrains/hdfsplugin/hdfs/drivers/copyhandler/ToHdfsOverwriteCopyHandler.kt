/*
 * Copies a file between two Hadoop file system drivers when overwriting is requested. canHandle
 * accepts only that case. buildCopyWithoutConfirmationTask returns a RemoteFsCopyTask that does
 * nothing until it is run. When run, it delegates to safeOverwriteCopyToHdfs and turns a false
 * result into the base class's copy-failure exception.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.safeOverwriteCopyToHdfs
import org.jetbrains.hdfsplugin.hdfs.drivers.HadoopFsDriver

class ToHdfsOverwriteCopyHandler : InterDriverCopyHandlerBase() {
  /**
   * All three conditions must hold, so the handler returns false if overwrite is off or if either
   * the source or the target driver is not a HadoopFsDriver.
   */
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    return toDriver is HadoopFsDriver &&
           overwrite &&
           fromInfo.driver is HadoopFsDriver
  }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask {
    return object : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {
      override fun run(indicator: ProgressIndicator) {
        // The helper signals failure only through its Boolean result, so it is turned into an
        // exception here. Otherwise a failed copy would look like a completed task.
        if (!safeOverwriteCopyToHdfs(fromInfo, toPath, toDriver)) {
          throw failedToCopyException()
        }
      }
    }
  }
}
