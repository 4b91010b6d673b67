/*
 * Decides which driver pairs this copy handler accepts, and builds a copy task that streams bytes
 * from a read stream into a write stream. The accepted pairs are HDFS to HDFS, HDFS to local, and
 * local to HDFS; local to local is rejected. buildCopyTask does not check the drivers again
 * itself.
 */
package org.com.jetbrains.bigdatatools.hdfs.copyhandler

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsDriver

class AllHdfsCopyHandler : InterDriverCopyHandler {
  /**
   * The && pairs bind tighter than ||, so each line is one complete accepted source/target pair.
   */
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean =
    fromInfo.driver is HdfsDriver && toDriver is HdfsDriver ||
    fromInfo.driver is HdfsDriver && toDriver is LocalDriver ||
    fromInfo.driver is LocalDriver && toDriver is HdfsDriver

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): ReadStreamToWriteStreamFsCopyTask =
    ReadStreamToWriteStreamFsCopyTask(fromInfo, toPath, toDriver, false, exportFormat, additionalParams = additionalParams)
}
