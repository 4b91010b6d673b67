/*
 * Routes copies from a HadoopFsDriver source to an S3Driver target into a PassThroughCopyTask.
 * That task is built from the same source info, target path, driver and overwrite flag. canHandle
 * ignores the overwrite flag, so copies with and without overwrite both match this handler.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.PassThroughCopyTask
import org.jetbrains.hdfsplugin.hdfs.drivers.HadoopFsDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3Driver

class HdfsToS3CopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    return fromInfo.driver is HadoopFsDriver && toDriver is S3Driver
  }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, overwrite: Boolean): RemoteFsTask {
    // The handler adds no logic of its own here; the copy itself is carried out by
    // PassThroughCopyTask.
    return PassThroughCopyTask(fromInfo, toPath, toDriver, overwrite)
  }
}
