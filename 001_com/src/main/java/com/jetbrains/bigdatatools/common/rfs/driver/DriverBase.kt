/*
 * Implements Driver on top of the do* operations a subclass provides. Reads reach the subclass
 * through fileInfoManager, which uses doLoadFileInfo and doLoadChildren as its loaders, while
 * writes and searches call do* directly, mostly through safe. After mkdir succeeds, after create,
 * and after a write stream is closed, the parent directory is refreshed in that manager.
 * refreshConnection and notifyStatus send connection changes to the registered listeners and to
 * the file info manager. The home URI is cached until the next refresh.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.Processor
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsEstimateSizeCountContext
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProvider
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverFileInfoManager
import com.jetbrains.bigdatatools.common.rfs.fileInfo.DriverRfsListener
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsChildrenPartId
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsListMarker
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchResult
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.SmartLogger
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import java.io.OutputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking

/**
 * Base of the drivers: runs the `do*` calls of a subclass under the driver timeout, keeps the
 * connection status and the file info cache, and turns failures into [SafeResult]s.
 */
abstract class DriverBase(override val timeout: Long = BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT.toLong()) : Driver {
  /**
   * The root has no elements and is a directory.
   */
  override val root: RfsPath = RfsPath(emptyList(), true)

  override val externalId: String
    get() = connectionData.innerId

  override val presentableName: String
    get() = connectionData.name

  override val treeNodeBuilder: RfsDriverTreeNodeBuilder = RfsDriverTreeNodeBuilder()

  override val metaInfoProvider: DriverFileMetaInfoProvider by lazy { DriverFileMetaInfoProviderBase(this) }

  /**
   * Being lazy, the manager gets this driver and its loaders only on first access, not while the
   * base constructor runs.
   */
  override val fileInfoManager: DriverFileInfoManager by lazy {
    DriverFileInfoManager(this, { doLoadFileInfo(it) }, { RfsFileInfoChildren(doLoadChildren(it)) })
  }

  /**
   * A copy-on-write list lets listeners be added or removed while notifyStatus iterates over it.
   */
  private val statusListeners = CopyOnWriteArrayList<DriverStatusListener>()

  /**
   * Volatile, so the reset done by refreshConnection is seen by threads calling getHomeUri.
   */
  @Volatile
  private var homeUri: String? = null

  /**
   * When false, mkdir rejects blank names.
   */
  protected open val allowEmptyDirName: Boolean = false

  protected abstract fun doRefreshConnection(calledByUser: Boolean)

  protected abstract fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus

  abstract fun doListStatus(path: RfsPath): List<FileInfo>?

  open fun doListStatus(rfsPageId: RfsChildrenPartId): Flow<RfsFileInfoChildren> = flow {
    emit(RfsFileInfoChildren(doListStatus(rfsPageId.rfsPath)))
  }

  abstract fun doGetFileStatus(path: RfsPath): FileInfo?

  open fun doGetHomeInfo(): FileInfo? = doGetFileStatus(root)

  protected abstract fun doMkdir(path: RfsPath)

  protected abstract fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream

  protected abstract fun doGetHomeUri(): String

  @Deprecated("It is not used way to create file", ReplaceWith("doCreateWriteStream"))
  protected open fun doCreate(path: RfsPath, overwrite: Boolean): FileInfo {
    doCreateWriteStream(path, overwrite, true).close()
    return doGetFileStatus(path) ?: throw DriverException(MessagesBundle.message("rfs.error.file.not.found", path.stringRepresentation()))
  }

  /**
   * The root goes through doGetHomeInfo, so a subclass can describe it differently from other
   * paths.
   */
  open fun doLoadFileInfo(rfsPath: RfsPath): FileInfo? = if (rfsPath == root) doGetHomeInfo() else doGetFileStatus(rfsPath)

  open fun doLoadChildren(rfsPath: RfsPath): List<FileInfo>? = doListStatus(rfsPath)

  /**
   * Normalizes a path string before [createRfsPath] splits it.
   */
  open fun preprocessPath(path: String): String = path

  /**
   * Creates the missing parents of [fullPath]; drivers without real directories override it with nothing.
   */
  open fun ensureOrCreateParentDirectory(fullPath: RfsPath, existingInfo: FileInfo?) {
    val parent = fullPath.parent ?: return
    if (parent.isRoot || existingInfo != null) return
    // Parents are created from the top down. Example: for a/b/c with only a existing, the call
    // checks a/b, recurses to a/b (whose parent a exists), then makes a/b. A non-null existingInfo
    // skips the whole check.
    if (doGetFileStatus(parent) == null) {
      ensureOrCreateParentDirectory(parent, null)
      doMkdir(parent)
    }
  }

  open fun estimateInfoForDirectory(rfsPath: RfsPath, context: RfsEstimateSizeCountContext) {
    val children = doListStatus(rfsPath) ?: return
    // Only the files at this level are counted, in one update, and negative lengths add 0.
    // Subdirectories are then walked depth first, and cancellation is checked before each child.
    context.updateSizeCount(children.count { it.isFile }, children.filter { it.isFile }.sumOf { it.length.coerceAtLeast(0) })
    for (child in children) {
      if (context.isCanceled) return
      if (child.isDirectory) estimateInfoForDirectory(child.path, context)
    }
  }

  /**
   * By default only one leading slash is removed.
   */
  open fun transformSearchQueryToStringPath(query: String): String = query.removePrefix("/")

  protected fun withoutLeadingSlashes(path: String): String = path.trimStart('/')

  protected fun <T> safe(body: () -> T): SafeResult<T> = SafeExecutor.safeExecute(body, timeout, isRemote = false)

  override fun getHomeUri(): String = homeUri ?: doGetHomeUri().also { homeUri = it }

  override fun createRfsPath(path: String): RfsPath {
    val processed = preprocessPath(path)
    // Empty segments are dropped, and a trailing slash or an empty string marks a directory. For
    // example, "a//b/" gives [a, b] as a directory, "a/b" gives a file, and "" gives the root.
    val elements = processed.split("/").filter { it.isNotEmpty() }
    return RfsPath(elements, processed.isEmpty() || processed.endsWith("/"))
  }

  override fun refreshConnection(calledByUser: Boolean): DriverConnectionStatus {
    // Listeners first see Connecting. They then see Failed if doRefreshConnection errored or
    // doIsAvailable threw, and otherwise whatever doIsAvailable returns.
    notifyStatus(ConnectingConnectionStatus)
    // Cleared so the next getHomeUri asks the refreshed connection again.
    homeUri = null
    val status = when (val result = safe { doRefreshConnection(calledByUser) }) {
      is ErrorResult -> FailedConnectionStatus(result.exception)
      is OkResult -> try {
        // Runs directly rather than through safe, so only its exception is caught here, not a
        // timeout.
        doIsAvailable(calledByUser)
      }
      catch (t: Throwable) {
        FailedConnectionStatus(t)
      }
    }
    if (status is FailedConnectionStatus && status.exception != null) {
      logger.info("Connection failed for $presentableName: ${status.exception}")
    }
    notifyStatus(status)
    return status
  }

  fun notifyStatus(status: DriverConnectionStatus) {
    // The file info manager is notified after all listeners. A listener that throws is logged and
    // does not stop the rest.
    for (listener in statusListeners + fileInfoManager) {
      try {
        listener.updateConnectionStatus(status)
      }
      catch (t: Throwable) {
        logger.error(t)
      }
    }
  }

  override fun getFileStatus(path: RfsPath, force: Boolean): SafeResult<FileInfo?> = fileInfoManager.getFileInfo(path, force)

  override fun listStatus(path: RfsPath, force: Boolean, withIndicator: Boolean): SafeResult<RfsFileInfoChildren> =
    fileInfoManager.getChildrenResult(path, force)

  override fun listStatusAsync(path: RfsPath,
                               force: Boolean,
                               startFrom: RfsListMarker?,
                               resultProcessor: Processor<SafeResult<RfsFileInfoChildren>>): Future<*> {
    val future = CompletableFuture<Unit>()
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        // Without a marker the cached listStatus is used. With a marker doListStatus is called
        // directly, bypassing the cache; only the last emitted page is kept, and an empty flow
        // gives an empty listing.
        if (startFrom == null) {
          resultProcessor.process(listStatus(path, force))
        }
        else {
          val result: SafeResult<RfsFileInfoChildren> = safe {
            runBlocking {
              var page: RfsFileInfoChildren? = null
              doListStatus(RfsChildrenPartId(path, startFrom)).collect { page = it }
              page ?: RfsFileInfoChildren(emptyList())
            }
          }
          resultProcessor.process(result)
        }
      }
      finally {
        // The future completes after resultProcessor has run, even if listing or processing threw;
        // that exception does not reach the future.
        future.complete(Unit)
      }
    }
    return future
  }

  override fun mkdir(path: RfsPath): Result<Unit> {
    // Checks run in order: blank name, then validatePath, then doMkdir.
    if (!allowEmptyDirName && path.name.isBlank()) {
      return Result.failure(DriverException(MessagesBundle.message("name.should.not.be.empty")))
    }
    validatePath(path)?.let { return Result.failure(DriverException(it)) }
    return when (val result = safe { doMkdir(path) }) {
      is ErrorResult -> Result.failure(result.exception)
      is OkResult -> {
        // A root path has no parent, so nothing is refreshed.
        path.parent?.let { fileInfoManager.refreshFiles(it) }
        Result.success(Unit)
      }
    }
  }

  override fun create(path: RfsPath, overwrite: Boolean): SafeResult<FileInfo> {
    @Suppress("DEPRECATION")
    val result = safe { doCreate(path, overwrite) }
    // The parent is refreshed even when creation failed.
    path.parent?.let { fileInfoManager.refreshFiles(it) }
    return result
  }

  override fun getWriteStream(path: RfsPath, overwrite: Boolean, createParents: Boolean): SafeResult<OutputStream> {
    validatePath(path)?.let { return ErrorResult(DriverException(it)) }
    // Parent creation and opening the stream both run inside safe and fail as an ErrorResult.
    return safe {
      if (createParents) ensureOrCreateParentDirectory(path, null)
      val stream = doCreateWriteStream(path, overwrite, true)
      // The wrapper refreshes the parent listing once the caller closes the stream, even if the
      // underlying close throws.
      object : OutputStream() {
        override fun write(b: Int) = stream.write(b)
        override fun write(b: ByteArray, off: Int, len: Int) = stream.write(b, off, len)
        override fun flush() = stream.flush()
        override fun close() {
          try {
            stream.close()
          }
          finally {
            path.parent?.let { fileInfoManager.refreshFiles(it) }
          }
        }
      }
    }
  }

  override fun searchInConnection(query: String, batchId: String?, consumer: Processor<SearchResult>): Future<*> {
    return ApplicationManager.getApplication().executeOnPooledThread<Boolean> {
      val found = try {
        // The last part of the query is a prefix of the names in its folder ("d/f" finds "d/f.txt"; "d/" lists "d")
        val path = createRfsPath(transformSearchQueryToStringPath(query))
        val folder = if (path.isDirectory) path else path.parent ?: root
        val prefix = if (path.isDirectory) "" else path.name
        // Lists only this one folder, directly rather than through the cache. The name match is
        // case-sensitive, and failures become SearchResult.ofError.
        val files = safe { doListStatus(folder) }.resultOrThrow().orEmpty().filter { it.name.startsWith(prefix) }
        SearchResult.ofFileInfos(query, files)
      }
      catch (t: Throwable) {
        SearchResult.ofError(t)
      }
      consumer.process(found)
    }
  }

  override fun addListener(listener: DriverRfsListener) {
    fileInfoManager.addListener(listener)
  }

  override fun removeListener(listener: DriverRfsListener) {
    fileInfoManager.removeListener(listener)
  }

  override fun addConnectionStatusListener(listener: DriverStatusListener) {
    statusListeners += listener
  }

  override fun removeConnectionStatusListener(listener: DriverStatusListener) {
    statusListeners -= listener
  }

  /**
   * Clears the status listeners and the file info manager.
   */
  override fun dispose() {
    statusListeners.clear()
    fileInfoManager.clear()
  }

  override fun toString(): String = presentableName

  companion object {
    private val logger = SmartLogger(DriverBase::class.java)
  }
}
