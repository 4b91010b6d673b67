/*
 * Copies a file from the local file system into a Databricks connection. The copy task first
 * reports the file to the context and stops on cancel. Unless FORCE_OVERWRITE is set, it asks
 * whether to overwrite an existing target. It then streams the local file into the driver's import
 * along with the chosen export format.
 */
package com.jetbrains.bigdatatools.databricks.rfs.main

import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.copypaste.utils.RfsCopyPasteHelpers
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalFileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.task.ReadStreamToWriteStreamFsCopyTask
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import java.io.FileInputStream

/**
 * Uploads local files into a Databricks connection through its import: into DBFS as they are, into the workspace a
 * DBC archive as its notebook, other files as a notebook's source.
 */
class LocalToDatabricksCopyHandler : InterDriverCopyHandler {
  /**
   * Only local files going to the combined Databricks driver; other pairs are left to other
   * handlers.
   */
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver) = fromInfo is LocalFileInfo && toDriver is DatabricksDriver

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>) =
    object : ReadStreamToWriteStreamFsCopyTask(fromInfo, toPath, toDriver, false, exportFormat, additionalParams = additionalParams) {
      override fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
        context.startProceedFile(fromInfo.path.stringRepresentation(), toPath.stringRepresentation(), fromInfo.length)
        // A cancel seen here leaves the target untouched.
        if (context.isCanceled) return
        // Only the exact Boolean true skips the overwrite question; when the helper returns false
        // the file is skipped.
        if (additionalParams["FORCE_OVERWRITE"] != true && !RfsCopyPasteHelpers.resolveOverwriteFileInfo(toDriver, toPath, context))
          return
        // use closes the stream even if the import throws; both casts rely on canHandle having
        // accepted this pair.
        FileInputStream((fromInfo as LocalFileInfo).file).use { (toDriver as DatabricksDriver).importFile(toPath, it, exportFormat) }
      }
    }
}
