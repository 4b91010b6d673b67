/*
 * Presents a storage made of several buckets as one remote file tree, in which listing the root
 * returns the buckets and any other path is listed page by page through the subclass's
 * doListObjects. Buckets come either from the workspace or from the configured basicPaths,
 * depending on isBucketSourceCustom. Subclasses supply the bucket sources, object listing and root
 * info, and this base routes status lookup, size estimation, search and path creation through
 * them. Root listing also backs the availability check, and on a CloudStorageDriver it can load
 * each bucket's versioning status.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.ExceptionUtil
import com.intellij.util.Processor
import com.jetbrains.bigdatatools.common.connection.exception.BdtConnectionException
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.search.StorageSearchElement
import com.jetbrains.bigdatatools.common.filestorages.storage.model.RfsObjectListResult
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageDriver
import com.jetbrains.bigdatatools.common.filestorages.ui.MultiBucketTreeNodeBuilder
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsEstimateSizeCountContext
import com.jetbrains.bigdatatools.common.rfs.driver.BucketableDriver
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsChildrenPartId
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsFileInfoChildren
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsListMarker
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchResult
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.rfs.util.withSlash
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.util.concurrent.Future
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Storage which contains multiple "buckets".
 * Listing the root returns the buckets, each shown as a top-level folder.
 * */
abstract class MultibucketDriverBase(timeout: Long = BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT.toLong()) : DriverBase(timeout), BucketableDriver, StorageDriver {
  /**
   * When true, the root entries are built from basicPaths, bucket creation is turned off and the
   * presentable name lists those paths.
   */
  protected abstract val isBucketSourceCustom: Boolean

  abstract val basicPaths: List<String>

  protected abstract val bucketFilter: String
  protected abstract val bucketFilterType: BucketFilterType
  override val treeNodeBuilder: RfsDriverTreeNodeBuilder = MultiBucketTreeNodeBuilder()
  /**
   * For example, name "conn" with custom paths ["a", "b/c"] gives "conn (a, b/c)".
   */
  override val presentableName: String get() = connectionData.name + (if (isBucketSourceCustom) " (${basicPaths.joinToString()})" else "")
  override val showInfoForRoot: Boolean
    get() = false
  override fun isCreateBucketAvailable(): Boolean = !isBucketSourceCustom

  /**
   * An empty root listing counts as a failure only when a non-blank bucket filter is set. Any
   * exception thrown by the listing becomes a FailedConnectionStatus instead of propagating.
   */
  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus = try {
    val buckets = doListRootPaths()
    if (buckets.isEmpty() && bucketFilter.isNotBlank()) {
      FailedConnectionStatus(Throwable(MessagesBundle.message("cannot.find.buckets.by.filter", bucketFilterType.title, bucketFilter)))
    }
    else {
      ConnectedConnectionStatus
    }
  }
  catch (t: Throwable) {
    FailedConnectionStatus(t)
  }

  /**
   * The root is not paged: every bucket is returned in one RfsFileInfoChildren and nextId is
   * ignored there.
   */
  fun doListStatus(rfsPath: RfsPath, nextId: RfsListMarker?): RfsFileInfoChildren {
    return if (rfsPath == root) {
      RfsFileInfoChildren(doListRootPaths())
    }
    else {
      doListBucketObjectsPage(rfsPath, nextId)
    }
  }

  /**
   * The flow emits exactly one page, the one that rfsPageId's marker selects.
   */
  override fun doListStatus(rfsPageId: RfsChildrenPartId): Flow<RfsFileInfoChildren> = flow {
    emit(doListStatus(rfsPageId.rfsPath, rfsPageId.markerId))
  }

  /**
   * Only the first page is returned, so children beyond RFS_MAX_CHILDREN_PAGE are not included.
   */
  override fun doListStatus(path: RfsPath): List<FileInfo>? = doListStatus(path, null).fileInfos

  /**
   * Non-bucket paths are resolved in up to three listings, each tried only when the previous one
   * found no exact path match; buckets skip straight to the parent lookup.
   */
  override fun doGetFileStatus(path: RfsPath): FileInfo? {
    return if (path == root) {
      createRootFileInfo()
    }
    else {
      // 1) check if direct key listing returns current fileInfo
      if (!MultiBucketUtils.isBucket(path)) {
        //checking directly
        val directQuery = doListObjects(path.asFilePath(), limit = 1)
        // With limit 1, only an object whose path equals the requested one is accepted as a hit.
        directQuery.fileInfos.firstOrNull { it.path == path }?.let { return it }

        // In one request we can't in all cases determine if file exists or not
        val searchLikeQuery = doListObjects(path.asFilePath().parent!!.child(path.name.dropLast(1), false),
                                            limit = BdIdeRegistryUtil.RFS_MAX_CHILDREN_PAGE)
        // Lists the parent using the name minus its last character as the child, up to a full
        // page. For example, "dir/report.csv" looks under dir for "report.cs" and then picks the
        // exact match among the results.
        searchLikeQuery.fileInfos.firstOrNull { it.path == path }?.let { return it }
      }
      // Otherwise look the path up in the first page of its parent folder
      val firstPageQuery = doListStatus(path.parent ?: error("No parent for $path"), null)
      // Searches only the parent's first page, so an entry that sorts past it yields null.
      firstPageQuery.fileInfos?.firstOrNull { it.path == path }?.let { return it }
      null
    }
  }

  /**
   * Requests pages of up to 1000 objects with hierarchical set to false, adding each page's count
   * and summed length to the context. Cancellation is checked before every request, and the loop
   * ends when a response carries no nextMarker.
   */
  override fun estimateInfoForDirectory(rfsPath: RfsPath, context: RfsEstimateSizeCountContext) {
    var marker: String? = null
    do {
      if (context.isCanceled) return
      val response = doListObjects(rfsPath, false, marker, 1000)
      context.updateSizeCount(response.fileInfos.count(), response.fileInfos.sumOf { it.length })
      marker = response.nextMarker
    }
    while (marker != null)
  }

  protected abstract fun createRootFileInfo(): FileInfo

  override fun doRefreshConnection(calledByUser: Boolean) {}

  /**
   * Shared by root listing and doIsAvailable, so the availability check exercises the same bucket
   * source that the tree uses.
   */
  private fun doListRootPaths(): List<FileInfo> {
    val fileInfos = if (!isBucketSourceCustom) getBucketsFromWorkspace() else getCustomListRoots()

    // Load versioning status of the listed buckets when the controller requires it.
    if (this is CloudStorageDriver && storageController.shouldForceCalculateBucketVersioning()) {
      // Using distinct means the version status is loaded only once for a bucket, even when
      // several roots belong to it.
      val bucketNames = fileInfos.map { MultiBucketUtils.getBucketName(it.path) }.distinct()
      bucketNames.forEach {
        storageController.loadBucketVersionStatus(it)
      }
    }
    return fileInfos
  }

  protected abstract fun getBucketsFromWorkspace(): List<FileInfo>

  protected abstract fun doListObjects(rfsPath: RfsPath, hierarchical: Boolean = true, marker: String? = null, limit: Int): RfsObjectListResult

  private fun getCustomListRoots(): List<FileInfo> {
    // Each basic path is resolved in parallel, so getSourceFileInfo may run concurrently. The
    // result keeps the order of basicPaths, and one failure fails the whole listing.
    return basicPaths.parallelStream().map {
      try {
        getSourceFileInfo(it)
      }
      catch (t: Throwable) {
        // With several sources, report which one failed.
        if (basicPaths.size > 1) {
          // With several sources, the error is wrapped so that it names the failing path; a single
          // source rethrows the original throwable.
          val sourceMessage = ExceptionUtil.getNonEmptyMessage(t, MessagesBundle.message("driver.connection.error.source.unknown", it))
          throw BdtConnectionException(MessagesBundle.message("driver.multibucket.custom.root", it, sourceMessage), t)
        }
        throw t
      }
    }.toList()
  }

  /**
   * Called once per entry of basicPaths while the root is listed.
   */
  protected abstract fun getSourceFileInfo(path: String): FileInfo

  fun bucketFromPath(path: RfsPath): String? = MultiBucketUtils.parseBucketNameFromPath(path.stringRepresentation())
  fun keyFromPath(path: RfsPath): String {
    val clearKey = MultiBucketUtils.parseKeyNameFromPath(path.stringRepresentation())
    // Directory keys get a trailing slash, but a bucket itself (blank key) does not. For example,
    // directory key "dir" becomes "dir/", while a bucket yields "".
    return clearKey + (if (path.isDirectory && clearKey.isNotBlank()) "/" else "")
  }

  override fun searchInConnection(query: String, batchId: String?, consumer: Processor<SearchResult>): Future<*> {
    // Failures are passed to the consumer as SearchResult.ofError rather than surfacing through
    // the Future.
    return ApplicationManager.getApplication().executeOnPooledThread<Boolean> {
      try {
        consumer.process(doListSearch(query, batchId))
      }
      catch (t: Throwable) {
        consumer.process(SearchResult.ofError(t))
      }
    }
  }

  /**
   * First matches the query against root entries; only if none match, and the query extends a root
   * name, does it list objects inside that bucket.
   */
  private fun doListSearch(query: String, batchId: String?): SearchResult {
    val url = transformSearchQueryToStringPath(query)

    // The bucket is the text before the first slash of the query path.
    val bucket = url.takeWhile { it != '/' }
    val rootsInfos = listStatus(root, withIndicator = false).result?.fileInfos ?: return SearchResult.empty

    // Root entries that contain the query without equaling it are kept, with prefix matches sorted
    // first and then alphabetically. For example, "log" orders "logs" before "app-logs".
    val containedInRoot = rootsInfos.filter { it.path.stringRepresentation().removePrefix("/").let { path -> path != url && path.contains(url) } }
      .sortedWith(compareBy({ !it.path.stringRepresentation().removePrefix("/").startsWith(url) }, { it.path.stringRepresentation() }))
      .map {
        StorageSearchElement(query, this@MultibucketDriverBase, it.path, it)
      }

    // Root matches take precedence, so no object listing happens when any are found.
    if (containedInRoot.isNotEmpty()) return SearchResult(containedInRoot)

    // Check if query is path inside of some bucket (query longer than bucket name without /)
    val isExtendPrefix = rootsInfos.any { url.startsWith(it.path.stringRepresentation().removePrefix("/")) }
    if (!isExtendPrefix) {
      return SearchResult.empty
    }
    val key = url.removePrefix(bucket).removePrefix("/")
    // batchId is the continuation marker; batches hold up to 200 objects, and nextMarker lets the
    // caller fetch the next batch.
    val objectListResult = doListObjects(createRfsPath("${bucket.withSlash()}$key"), marker = batchId, limit = 200)
    return SearchResult(objectListResult.fileInfos.map {
      StorageSearchElement(query, this@MultibucketDriverBase, it.path, it)
    }, objectListResult.nextMarker, null)
  }

  private fun doListBucketObjectsPage(path: RfsPath, nextMarker: RfsListMarker?): RfsFileInfoChildren {
    val result = doListObjects(path, marker = nextMarker?.marker, limit = BdIdeRegistryUtil.RFS_MAX_CHILDREN_PAGE)
    // An empty result that is not a folder object means the path does not exist, which gives null
    // children; an empty folder gives an empty list.
    return if (result.fileInfos.isEmpty() && !result.isFolderObject) {
      RfsFileInfoChildren(null)
    }
    else {
      // The current marker and the next one are both recorded so the page can be reloaded or
      // continued.
      RfsFileInfoChildren(result.fileInfos, nextMarker, RfsListMarker(result.nextMarker))
    }
  }

  /**
   * A path under a basic path keeps that basic path as a single element. For example, with
   * ["b/c"], "/b/c/d/e" becomes ["b/c"] resolved with "d/e". The match needs a trailing slash, so
   * "/b/c" alone goes to super.
   */
  override fun createRfsPath(path: String): RfsPath {
    val clearPath = path.removePrefix("/")
    val startPath = basicPaths.firstOrNull { clearPath.startsWith(it.withSlash()) } ?: return super.createRfsPath(path)
    val lastPath = clearPath.removePrefix(startPath).removePrefix("/")
    return RfsPath(listOf(startPath), true).resolve(super.createRfsPath(lastPath))
  }

  private fun getPathFromHttp(s: String): String {
    val prefixFs = s.split("://").first()
    val urlWithoutFs = s.removePrefix("$prefixFs://").split("?").first()
    val host = urlWithoutFs.split("/").first()
    return urlWithoutFs.removePrefix(host).removePrefix("/")
  }
}
