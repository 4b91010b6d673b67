/*
 * Handles copies between SFTP and local drivers by pairing a source file description with a target
 * driver. A generic copy task carries the data, so the handler only decides which pairs it accepts
 * and builds that task. canHandle is the gate and buildCopyTask produces the task for an accepted
 * pair.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver.copyhandler

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpFileInfo

/**
 * This handler can copy between two SFTP drivers and between Local and SFTP Driver.
 */
class SftpOrLocalToSftpOrLocalCopyHandler : InterDriverCopyHandler {

  override fun canHandle(fromInfo: FileInfo,
                         toDriver: Driver): Boolean {
    // Three pairs are accepted: SFTP to SFTP, local to SFTP and SFTP to local. A local source with
    // a local target driver returns false here.
    return (fromInfo is SftpFileInfo && toDriver is SftpDriver) ||
           (fromInfo is LocalFileInfo && toDriver is SftpDriver) ||
           (fromInfo is SftpFileInfo && toDriver is LocalDriver)
  }

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): ReadStreamToWriteStreamFsCopyTask {
    // One task type serves all three accepted pairs. The arguments are forwarded unchanged, with
    // the export format and extra parameters passed by name.
    return ReadStreamToWriteStreamFsCopyTask(fromInfo, toPath, toDriver, exportFormat = exportFormat,
                                             additionalParams = additionalParams)
  }
}
