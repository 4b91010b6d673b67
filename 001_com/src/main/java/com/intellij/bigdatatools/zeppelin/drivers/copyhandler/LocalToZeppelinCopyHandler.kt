/*
 * Builds the task that copies a local file into Zeppelin. The task reads the whole file as UTF-8
 * text and passes it to ZeppelinDriver.importNote at the target path, which then refreshes the
 * listing.
 */
package com.intellij.bigdatatools.zeppelin.drivers.copyhandler

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask

/**
 * Imports a note's JSON file (`.zpln` or `.json`) as the note at the target path.
 */
class LocalToZeppelinCopyHandler {
  fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, useTempFile: Boolean): RemoteFsTask =
    object : RemoteFsTask("${fromInfo.name} -> $toPath") {
      override fun run(indicator: ProgressIndicator) {
        // The whole file is read into memory from offset 0, and use closes the stream even when
        // reading fails.
        val json = fromInfo.readStream(0, null).resultOrThrow().use { it.readBytes().toString(Charsets.UTF_8) }
        (toDriver as ZeppelinDriver).importNote(json, toPath)
      }
    }
}
