/*
 * Decides whether a copy may proceed and builds the plain pass-through copy task, which the base
 * class wraps so this check runs first. No prompt is needed when either side uses a LocalDriver.
 * Otherwise the source's total byte size is summed by a queue-driven walk of its tree, and the
 * user is asked to confirm when that total reaches the threshold.
 */
package com.jetbrains.bigdatatools.rfs.driver.copyhandler

import com.intellij.util.containers.HashSetQueue
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import java.util.Queue

/**
 * Transfers file via local host.
 */
abstract class HostPassThroughCopyHandler : InterDriverCopyHandlerBase() {
  /**
   * Check if handling this transfer involves passing every byte through local client computer.
   * In such a case, ask for approving this transfer if it is big enough.
   * Returns true when transfer can proceed.
   */
  override fun confirmCopy(fromInfo: FileInfo,
                           toPath: RfsPath,
                           toDriver: Driver,
                           overwrite: Boolean) = toDriver is LocalDriver || fromInfo.driver is LocalDriver ||
                                                 getSize(fromInfo).let {
                                                   // Strict comparison: 5 MiB passes silently, while
                                                   // exactly 10485760 bytes already prompts.
                                                   it < sizeThreshold || askForConfirmation("Copying will pass ${it}b of data through local host. Proceed?")
                                                 }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): PassThroughCopyTask =
    PassThroughCopyTask(fromInfo, toPath, toDriver, overwrite)

  protected open fun getSize(fromInfo: FileInfo): Long = getSize(HashSetQueue<FileInfo>().apply { add(fromInfo) })

  /**
   * Breadth-first walk where files add their length and directories enqueue their listing. A null
   * listing adds nothing.
   */
  private fun getSize(queue: Queue<FileInfo>): Long {
    val alreadyVisited = mutableSetOf<String>()
    var size = 0L
    while (queue.isNotEmpty()) {
      val info = queue.poll() ?: continue
      // Keyed by externalPath, so an entry reached twice is counted once.
      if (info.externalPath in alreadyVisited)
        continue
      if (info.isFile)
        size += info.length
      else {
        info.driver.listStatus(info.path)?.forEach { queue.add(it) }
      }
      alreadyVisited += info.externalPath
    }
    return size
  }

  /**
   * 10 * 1024 * 1024 = 10485760 bytes; subclasses may override it.
   */
  protected open val sizeThreshold: Long = 10L * 1024 * 1024
}
