/*
 * Handles copies between OSS and the local file system, in either direction, by building a generic
 * ReadStreamToWriteStreamFsCopyTask. canHandle accepts exactly two pairings: an OSS source going
 * to the local driver, or a local source going to the OSS driver. Copies from OSS to OSS go to
 * InternalAlibabaOssCopyHandler. buildCopyTask adds no OSS-specific logic and passes the export
 * format and extra parameters through unchanged.
 */
package org.com.jetbrains.bigdatatools.alibaba.tasks

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssDriver
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssFileInfo

class AlibabaOssToLocalOrLocalToAlibabaOssCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean =
    (fromInfo is AlibabaOssFileInfo && toDriver is LocalDriver) || (fromInfo is LocalFileInfo && toDriver is AlibabaOssDriver)

  override fun buildCopyTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): ReadStreamToWriteStreamFsCopyTask {


    // exportFormat may be null and is passed on as given. The same task type is built whichever
    // side is OSS.
    return ReadStreamToWriteStreamFsCopyTask(fromInfo, toPath, toDriver,
                                             exportFormat = exportFormat,
                                             additionalParams = additionalParams)

  }
}
