/*
 * Copies each file by reading it from the source driver and writing it to the target through
 * RfsCopyPasteHelpers. Directory walking and the move handling come from BaseRfsCopyMoveTask, and
 * a rename is treated as a move.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.task

import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

open class ReadStreamToWriteStreamFsCopyTask(fromInfo: FileInfo,
                                             toPath: RfsPath,
                                             toDriver: Driver,
                                             move: Boolean = false,
                                             val exportFormat: ExportFormat? = null,
                                             isRename: Boolean = false,
                                             additionalParams: Map<String, Any?> = emptyMap())
  : BaseRfsCopyMoveTask(fromInfo, toPath, toDriver, move || isRename, additionalParams) {

  override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    // Progress is reported before the cancel check, so even a skipped file shows as started.
    context.startProceedFile(fromInfo.path.stringRepresentation(), toPath.stringRepresentation(), fromInfo.length)
    if (context.isCanceled) return
    // Only a Boolean true under FORCE_OVERWRITE skips the overwrite question. Otherwise a false
    // answer from resolveOverwriteFileInfo leaves the target as it is and copies nothing.
    if (additionalParams["FORCE_OVERWRITE"] != true && !RfsCopyPasteHelpers.resolveOverwriteFileInfo(toDriver, toPath, context))
      return
    RfsCopyPasteHelpers.copyStreams(fromInfo, toDriver, toPath, context, exportFormat)
  }
}
