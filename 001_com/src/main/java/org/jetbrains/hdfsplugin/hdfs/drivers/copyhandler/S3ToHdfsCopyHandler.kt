/*
 * Handles copies from an S3 source into a Hadoop filesystem. It returns a PassThroughCopyTask
 * built from the unchanged arguments, so no S3 transfer manager is involved here.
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

class S3ToHdfsCopyHandler : InterDriverCopyHandlerBase() {
  /**
   * Tests the driver that owns the source rather than the FileInfo type, so any FileInfo whose
   * driver is an S3Driver qualifies; toPath and overwrite are not examined.
   */
  override fun canHandle(fromInfo: FileInfo,
                         toPath: RfsPath?,
                         toDriver: Driver,
                         overwrite: Boolean) = fromInfo.driver is S3Driver && toDriver is HadoopFsDriver

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask =
    PassThroughCopyTask(fromInfo, toPath, toDriver, overwrite)
}
