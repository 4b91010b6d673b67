/*
 * Moves an SFTP file by calling the source driver's own move. It goes from the source path to
 * rootToPath, which comes from the base move task.
 */
package com.jetbrains.bigdatatools.sftp.rfs.driver.tasks

import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpFileInfo

class SftpMoveTask(private val sourceFileInfo: SftpFileInfo, targetPath: RfsPath) :
  RemoteFsMoveTask(sourceFileInfo, targetPath) {

  /**
   * Returning false tells the base task to skip its precalculation step before run.
   */
  override fun isNeedPrecalculate() = false

  override fun run(context: RfsCopyMoveContext) {
    sourceFileInfo.driver.move(sourceFileInfo.path, rootToPath, context)
  }
}
