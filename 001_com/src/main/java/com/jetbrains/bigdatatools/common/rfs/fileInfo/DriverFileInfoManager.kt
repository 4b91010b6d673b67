package com.jetbrains.bigdatatools.common.rfs.fileInfo

import com.jetbrains.bigdatatools.common.rfs.driver.ConnectingConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverStatusListener
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.util.SmartLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Cache of file infos and listings of one driver. Loads go through [loadFileInfo] and [loadChildren];
 * every load and refresh is reported to the registered [DriverRfsListener]s.
 */
class DriverFileInfoManager(val driver: Driver,
                            private val loadFileInfo: (RfsPath) -> FileInfo?,
                            private val loadChildren: (RfsPath) -> RfsFileInfoChildren) : DriverStatusListener {
  private val fileInfos = ConcurrentHashMap<RfsPath, SafeResult<FileInfo?>>()
  private val children = ConcurrentHashMap<RfsPath, SafeResult<RfsFileInfoChildren>>()
  private val listeners = CopyOnWriteArrayList<DriverRfsListener>()

  @Volatile
  var connectionStatus: DriverConnectionStatus = FailedConnectionStatus(null, true)
    private set

  fun addListener(listener: DriverRfsListener) {
    listeners += listener
  }

  fun removeListener(listener: DriverRfsListener) {
    listeners -= listener
  }

  fun notify(body: (DriverRfsListener) -> Unit) {
    for (listener in listeners) {
      try {
        body(listener)
      }
      catch (t: Throwable) {
        logger.error(t)
      }
    }
  }

  override fun updateConnectionStatus(status: DriverConnectionStatus) {
    connectionStatus = status
  }

  fun driverRefreshStarted() {
    connectionStatus = ConnectingConnectionStatus
  }

  fun driverRefreshFinished(status: DriverConnectionStatus) {
    connectionStatus = status
    clear()
    notify { it.treeUpdated(driver.root, true) }
  }

  fun clear() {
    fileInfos.clear()
    children.clear()
  }

  fun getCachedFileInfo(path: RfsPath): SafeResult<FileInfo?>? = fileInfos[path]

  fun getCachedChildren(path: RfsPath): SafeResult<RfsFileInfoChildren>? = children[path]

  fun getChildren(path: RfsPath): RfsFileInfoChildren? = getCachedChildrenOrReload(path)

  fun getFileInfo(path: RfsPath, force: Boolean): SafeResult<FileInfo?> {
    if (!force) fileInfos[path]?.let { return it }
    val result: SafeResult<FileInfo?> = try {
      OkResult(loadFileInfo(path))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
    fileInfos[path] = result
    @Suppress("UNCHECKED_CAST")
    notify { it.fileInfoLoaded(path, result as SafeResult<FileInfo>) }
    return result
  }

  fun getChildrenResult(path: RfsPath, force: Boolean): SafeResult<RfsFileInfoChildren> {
    if (!force) children[path]?.let { return it }
    val result: SafeResult<RfsFileInfoChildren> = try {
      OkResult(loadChildren(path))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
    children[path] = result
    result.result?.fileInfos?.forEach { fileInfos[it.path] = OkResult(it) }
    notify { it.childrenLoaded(path, result) }
    return result
  }

  fun getCachedChildrenOrReload(path: RfsPath): RfsFileInfoChildren? = getChildrenResult(path, false).result

  fun getCachedFileInfoOrReload(path: RfsPath): FileInfo? = getFileInfo(path, false).result

  /**
   * Reloads the file info and the listing of [path] and tells the listeners the tree under it changed.
   */
  fun refreshFiles(path: RfsPath) {
    val prefix = path
    fileInfos.keys.filter { it.startsWith(prefix) }.forEach { fileInfos.remove(it) }
    children.keys.filter { it.startsWith(prefix) }.forEach { children.remove(it) }
    getFileInfo(path, true)
    if (path.isDirectory) getChildrenResult(path, true)
    notify { it.treeUpdated(path, true) }
  }

  fun refreshDriver(calledByUser: Boolean) {
    driverRefreshStarted()
    val status = driver.refreshConnection(calledByUser)
    driverRefreshFinished(status)
  }

  /**
   * Reloads the parent of [path] until [path] is listed there, or the driver timeout passes.
   */
  fun waitAppear(path: RfsPath) = waitFor(path, true)

  fun waitDisappear(path: RfsPath) = waitFor(path, false)

  private fun waitFor(path: RfsPath, appear: Boolean) {
    val parent = path.parent ?: return
    val deadline = System.currentTimeMillis() + driver.timeout
    while (true) {
      val listed = getChildrenResult(parent, true).result?.fileInfos?.any { it.path.asDirectoryPath() == path.asDirectoryPath() } == true
      if (listed == appear || System.currentTimeMillis() > deadline) break
      Thread.sleep(100)
    }
    fileInfos.remove(path)
    notify { it.treeUpdated(parent, true) }
  }

  companion object {
    private val logger = SmartLogger(DriverFileInfoManager::class.java)
  }
}
