/*
 * Builds the task that copies a note or a folder from Zeppelin to another driver. A note's read
 * stream is its exported JSON, which is copied byte for byte into the target's write stream. A
 * folder is listed and each child is exported to a child of the target path through recursive
 * calls to export.
 */
package com.intellij.bigdatatools.zeppelin.drivers.copyhandler

import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileType
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask

/**
 * Exports a note as its JSON file, or a folder as a folder of such files (`name.zpln`).
 */
class ZeppelinToLocalCopyHandler {
  fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, useTempFile: Boolean): RemoteFsTask =
    object : RemoteFsTask("${fromInfo.name} -> $toPath") {
      override fun run(indicator: ProgressIndicator) = export(fromInfo, toPath, toDriver)
    }

  private fun export(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver) {
    if (fromInfo.isFile) {
      // use closes both streams, the output before the input, even when the copy fails.
      fromInfo.readStream(0, null).resultOrThrow().use { input ->
        toDriver.getWriteStream(toPath, true, true).resultOrThrow().use { input.copyTo(it) }
      }
      return
    }
    fromInfo.driver.listStatus(fromInfo.path, true).resultOrThrow().fileInfos.orEmpty().forEach {
      // A note named "n" is written as "n." followed by ZeppelinFileType.defaultExtension. A
      // folder keeps its name and is walked again by the recursive call.
      val name = if (it.isFile) it.name + "." + ZeppelinFileType.defaultExtension else it.name
      export(it, toPath.child(name, it.isDirectory), toDriver)
    }
  }
}
