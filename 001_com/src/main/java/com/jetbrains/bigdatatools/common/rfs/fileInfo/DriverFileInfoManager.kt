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

  /** Entries below a reloaded folder that its reload did not replace: read as they are until a load that may use the cache replaces them. */
  private val staleFileInfos = ConcurrentHashMap.newKeySet<RfsPath>()
  private val staleChildren = ConcurrentHashMap.newKeySet<RfsPath>()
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

  /** A connection that comes up gets its root's info, which the connection node's actions need before it is expanded. */
  override fun updateConnectionStatus(status: DriverConnectionStatus) {
    connectionStatus = status
    if (status.isConnected && fileInfos[driver.root]?.result == null) getFileInfo(driver.root, true)
  }

  fun driverRefreshStarted() {
    connectionStatus = ConnectingConnectionStatus
  }

  fun driverRefreshFinished(status: DriverConnectionStatus) {
    connectionStatus = status
    clear()
    if (status.isConnected) getFileInfo(driver.root, true)
    notify { it.treeUpdated(driver.root, true) }
  }

  fun clear() {
    fileInfos.clear()
    children.clear()
    staleFileInfos.clear()
    staleChildren.clear()
  }

  fun isStale(path: RfsPath): Boolean = path in staleChildren

  fun getCachedFileInfo(path: RfsPath): SafeResult<FileInfo?>? = fileInfos[path]

  fun getCachedChildren(path: RfsPath): SafeResult<RfsFileInfoChildren>? = children[path]

  fun getChildren(path: RfsPath): RfsFileInfoChildren? = getCachedChildrenOrReload(path)

  fun getFileInfo(path: RfsPath, force: Boolean): SafeResult<FileInfo?> {
    if (!force && path !in staleFileInfos) fileInfos[path]?.let { return it }
    val result: SafeResult<FileInfo?> = try {
      OkResult(loadFileInfo(path))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
    fileInfos[path] = result
    staleFileInfos.remove(path)
    @Suppress("UNCHECKED_CAST")
    notify { it.fileInfoLoaded(path, result as SafeResult<FileInfo>) }
    return result
  }

  fun getChildrenResult(path: RfsPath, force: Boolean): SafeResult<RfsFileInfoChildren> {
    if (!force && path !in staleChildren) children[path]?.let { return it }
    val result: SafeResult<RfsFileInfoChildren> = try {
      OkResult(loadChildren(path))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
    children[path] = result
    staleChildren.remove(path)
    result.result?.fileInfos?.forEach {
      fileInfos[it.path] = OkResult(it)
      staleFileInfos.remove(it.path)
    }
    notify { it.childrenLoaded(path, result) }
    return result
  }

  fun getCachedChildrenOrReload(path: RfsPath): RfsFileInfoChildren? = getChildrenResult(path, false).result

  fun getCachedFileInfoOrReload(path: RfsPath): FileInfo? = getFileInfo(path, false).result

  /**
   * Reloads the file info and the listing of each folder of [paths] once and tells the listeners the tree under it
   * changed. The cached entries stay until the reloaded ones replace them: what is below the folder's listing is loaded
   * again when next asked for, and what the listing no longer holds goes.
   */
  fun refreshFiles(vararg paths: RfsPath) {
    for (path in paths.distinct()) {
      fun below(key: RfsPath) = key.startsWith(path) && key.size > path.size
      staleFileInfos += fileInfos.keys.filter(::below)
      staleChildren += children.keys.filter(::below)
      getFileInfo(path, true)
      val listed = if (path.isDirectory) getChildrenResult(path, true).result?.fileInfos?.mapTo(HashSet()) { it.name } else null
      if (listed != null) {
        fun gone(key: RfsPath) = below(key) && key.elements[path.size] !in listed
        fileInfos.keys.filter(::gone).forEach { fileInfos.remove(it); staleFileInfos.remove(it) }
        children.keys.filter(::gone).forEach { children.remove(it); staleChildren.remove(it) }
      }
      notify { it.treeUpdated(path, true) }
    }
  }

  fun refreshDriver(calledByUser: Boolean) {
    driverRefreshStarted()
    val status = driver.refreshConnection(calledByUser)
    driverRefreshFinished(status)
  }

  /**
   * Reloads the parent of [path] until [path] is listed there (not at all when its cached listing does), or the driver
   * timeout passes.
   */
  fun waitAppear(path: RfsPath) = waitFor(path, true)

  fun waitDisappear(path: RfsPath) = waitFor(path, false)

  private fun waitFor(path: RfsPath, appear: Boolean) {
    val parent = path.parent ?: return
    val deadline = System.currentTimeMillis() + driver.timeout
    var listing = getCachedChildren(parent)?.result?.takeIf { parent !in staleChildren }
    var reloaded = false
    while (true) {
      val listed = listing?.fileInfos?.any { it.path.asDirectoryPath() == path.asDirectoryPath() } == true
      if ((listing != null || reloaded) && listed == appear || System.currentTimeMillis() > deadline) break
      if (reloaded) Thread.sleep(100)
      listing = getChildrenResult(parent, true).result
      reloaded = true
    }
    if (!appear) fileInfos.remove(path)
    notify { it.treeUpdated(parent, true) }
  }

  companion object {
    private val logger = SmartLogger(DriverFileInfoManager::class.java)
  }
}
