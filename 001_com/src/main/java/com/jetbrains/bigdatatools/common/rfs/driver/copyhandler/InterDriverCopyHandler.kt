package com.jetbrains.bigdatatools.common.rfs.driver.copyhandler

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RfsCopyMoveTask

/**
 * Copies between two kinds of drivers in a way faster than reading one stream into another. Without a
 * suitable handler the copy streams the data.
 */
interface InterDriverCopyHandler {
  fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean

  fun buildCopyTask(fromInfo: FileInfo,
                    toPath: RfsPath,
                    toDriver: Driver,
                    exportFormat: ExportFormat?,
                    additionalParams: Map<String, Any?>): RfsCopyMoveTask

  /**
   * A note shown to the user before a copy through this handler.
   */
  fun userInfoMessage(): String? = null

  companion object {
    private val EP_NAME = ExtensionPointName.create<InterDriverCopyHandler>("com.intellij.bigdatatools.rfs.interDriverCopyHandler")

    fun getSuitable(fromInfo: FileInfo, toDriver: Driver): InterDriverCopyHandler? =
      EP_NAME.extensionList.firstOrNull { it.canHandle(fromInfo, toDriver) }
  }
}
