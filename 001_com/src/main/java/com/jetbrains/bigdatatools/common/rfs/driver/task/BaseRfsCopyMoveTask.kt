/*
 * Copies or moves a file or a whole tree from one driver to another. run refuses to copy a
 * directory into itself on the same driver, then walks directories recursively through copyDir and
 * leaves each file to a subclass's copyFile. For a move, the source is deleted only after an
 * uncanceled run that skipped nothing new.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.task

import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.util.MessagesBundle

abstract class BaseRfsCopyMoveTask(fromInfo: FileInfo,
                                   toPath: RfsPath,
                                   toDriver: Driver,
                                   private val move: Boolean = false,
                                   val additionalParams: Map<String, Any?> = emptyMap()) : RfsCopyMoveTask(fromInfo, toPath) {
  private val targetDriver = toDriver

  override val toDriver: Driver
    get() = targetDriver

  override val isMove: Boolean
    get() = move

  abstract fun copyFile(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver)

  open fun copyDir(context: RfsCopyMoveContext, fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    // Creates the target folder only when its status has no result, so an existing folder is
    // merged into rather than failing mkdir.
    if (toDriver.getFileStatus(toPath, true).result == null) toDriver.mkdir(toPath).getOrThrow()
    // A listing with null fileInfos ends the copy after the target folder has been made.
    val children = fromInfo.driver.listStatus(fromInfo.path, force = true, withIndicator = false).resultOrThrow().fileInfos ?: return
    for (child in children) {
      // Cancellation is checked before each child, so a canceled copy leaves the children already
      // copied.
      if (context.isCanceled) return
      // The name is adapted to the target driver, and a trailing slash is removed before building
      // the child path.
      val childTarget = toPath.child(child.nameForDriver(toDriver, null).removeSuffix("/"), child.isDirectory)
      if (child.isDirectory) {
        copyDir(context, child, childTarget, toDriver)
      }
      else {
        copyFile(context, child, childTarget, toDriver)
      }
    }
  }

  override fun run(context: RfsCopyMoveContext) {
    val target = rootToPath
    val skipped = context.skippedFiles
    // Two drivers count as the same only when their externalId matches. For example, copying
    // directory /a to /a/b on one driver is refused, while a file is never refused here.
    if (rootFromInfo.driver.externalId == toDriver.externalId && target.startsWith(rootFromInfo.path) && rootFromInfo.isDirectory) {
      throw DriverException(MessagesBundle.message("rfs.copy.into.itself", rootFromInfo.path.stringRepresentation()))
    }
    if (rootFromInfo.isDirectory) {
      copyDir(context, rootFromInfo, target.asDirectoryPath(), toDriver)
    }
    else {
      copyFile(context, rootFromInfo, target, toDriver)
    }
    // A file left because its overwrite was declined keeps its source.
    if (isMove && !context.isCanceled && context.skippedFiles == skipped) {
      rootFromInfo.delete().resultOrThrow()
    }
  }
}
