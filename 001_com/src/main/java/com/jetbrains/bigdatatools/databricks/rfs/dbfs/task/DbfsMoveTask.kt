/*
 * Moves one DBFS entry by calling the source's client dbfsMove with the source and target path
 * strings. Progress is reported to the copy/move context before that call.
 */
package com.jetbrains.bigdatatools.databricks.rfs.dbfs.task

import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.util.prefixIfNot
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.DbfsFileInfo

class DbfsMoveTask(private val sourceFileInfo: DbfsFileInfo, private val newPath: RfsPath) : RemoteFsMoveTask(
  sourceFileInfo,
  newPath) {

  override fun isNeedPrecalculate(): Boolean = false

  override fun run(context: RfsCopyMoveContext) {
    // Both paths go through prefixIfNot("/"), so the context and dbfsMove receive strings in the
    // same form.
    val sourcePath = sourceFileInfo.path.stringRepresentation().prefixIfNot("/")
    val destPath = newPath.stringRepresentation().prefixIfNot("/")
    // Progress starts before the move, so if dbfsMove throws, the context has already been told
    // this file began.
    context.startProceedFile(sourcePath, destPath, sourceFileInfo.length)
    sourceFileInfo.client.dbfsMove(sourcePath, destPath)
  }
}
