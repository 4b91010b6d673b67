package com.jetbrains.bigdatatools.rfs.driver.copyhandler

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTaskChain
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.child

object InterDriverCopyManager {
  fun buildCopyTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver, overwrite: Boolean): RemoteFsTask? =
      InterDriverCopyHandler.all.filter { it.canHandle(fromInfo, toPath, toDriver, overwrite) }.let {
          when (it.size) {
            // With no suitable handler, doCopy reports false.
            0 -> null
            1 -> it.first().buildCopyWithConfirmationTask(fromInfo, toPath, toDriver, overwrite)
            else -> it.let {
              // Every handler gets the caller's overwrite setting, so an existing target is only
              // replaced when the caller allows it.
              RemoteFsTaskChain(it.map { handler -> handler.buildCopyWithConfirmationTask(fromInfo, toPath, toDriver, overwrite) })
            }
          }
      }

  /**
   * Copy an item. All registered copy handlers will consequently be tried until success. If all of them fails or no handler suitable for a
   * given copy operation is found, returns false.
   */
  fun doCopy(fromInfo: FileInfo,
             toPath: RfsPath,
             toDriver: Driver,
             overwrite: Boolean) =
      buildCopyTask(fromInfo, toPath, toDriver, overwrite)?.executeWithBoolResult() ?: false

  fun canDnD(targetInfo: FileInfo,
             sourceInfos: List<FileInfo>,
             overwrite: Boolean): Boolean {
    val toDriver = targetInfo.driver
    // An empty list is never droppable. Each item needs some handler, not necessarily the same
    // one.
    return sourceInfos.isNotEmpty() && sourceInfos.all { anInfo ->
      InterDriverCopyHandler.all.any { it.canHandle(anInfo, targetInfo.path.child(anInfo), toDriver, overwrite) }
    }
  }

  /**
   * No target path is known here, so null is passed to canHandle.
   */
  fun canDnD(targetDriver: Driver, sourceInfos: Iterable<FileInfo>, overwrite: Boolean) =
      sourceInfos.firstOrNull() != null && sourceInfos.all { anInfo ->
      InterDriverCopyHandler.all.any { it.canHandle(anInfo, null, targetDriver, overwrite) }
    }
}
