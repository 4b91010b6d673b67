/*
 * Records file-action events as debug log lines of the form "event driverType data". Each collect
 * method maps one action to a fixed event name and passes the driver of its file, or of a list's
 * first file, plus counts or success flags. getDriverType classifies the driver. Nothing is
 * written unless debug logging is on.
 */
package com.jetbrains.bigdatatools.common.rfs.statistics

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider

/**
 * Usage events of the file actions, by connection type. Events go to the debug log only.
 */
class RfsConnectionUsageCollector {
  companion object {
    private val logger = Logger.getInstance(RfsConnectionUsageCollector::class.java)

    /**
     * A driver type from the connection data wins; otherwise a LocalDriver is LOCAL and any other
     * driver TEST.
     */
    fun Driver.getDriverType(): DriverType =
      (connectionData as? RemoteFsDriverProvider)?.rfsDriverType() ?: if (this is LocalDriver) DriverType.LOCAL else DriverType.TEST

    private fun log(event: String, driver: Driver?, vararg data: Any?) {
      // The check skips building the message, type lookup included, when debug is off. A null
      // driver prints as "null" and data is joined with ", ", so deleting 3 files with 1 error
      // logs "delete <type> 3, 1".
      if (logger.isDebugEnabled) logger.debug("$event ${driver?.getDriverType()} ${data.joinToString()}")
    }

    fun collectCopyFilePathAction(fileInfo: FileInfo) = log("copy.file.path", fileInfo.driver)

    fun collectCopyPaste(destInfo: FileInfo, pasteInfos: List<FileInfo>) = log("copy.paste", destInfo.driver, pasteInfos.size)

    /**
     * An empty list logs a null driver instead of failing.
     */
    fun collectDeleteAction(fileInfos: List<FileInfo>, errors: Int) = log("delete", fileInfos.firstOrNull()?.driver, fileInfos.size, errors)

    fun collectFileViewerOpened(fileInfo: FileInfo, success: Boolean) = log("viewer.opened", fileInfo.driver, success)

    fun collectMkDirAction(driver: Driver, success: Boolean) = log("mkdir", driver, success)

    fun collectMoveAction(fileInfo: FileInfo, success: Boolean) = log("move", fileInfo.driver, success)

    fun collectRefreshAction(driver: Driver) = log("refresh", driver)

    fun collectRenameAction(fileInfo: FileInfo, success: Boolean) = log("rename", fileInfo.driver, success)

    fun collectSaveToDiskAction(fileInfos: List<FileInfo>) = log("save.to.disk", fileInfos.firstOrNull()?.driver, fileInfos.size)

    /**
     * meta defaults to null and is then logged as "null".
     */
    fun collectShowFileInfoAction(fileInfo: FileInfo, meta: Any? = null) = log("show.file.info", fileInfo.driver, meta)

    fun collectShowInFileManagerAction(fileInfo: FileInfo) = log("show.in.file.manager", fileInfo.driver)

    fun collectUploadFromDiskAction(driver: Driver, fileInfos: List<FileInfo>) = log("upload", driver, fileInfos.size)
  }
}
