/*
 * Walks a GCS listing page by page, passing each page's blobs to a callback until the callback
 * returns false or no pages remain. The options are built once and reused on every page request.
 * Unless a plain list is asked for, currentDirectory limits results to immediate children and
 * prefixes, and the optional fields and page size narrow each request.
 */
package org.com.jetbrains.bigdatatools.gcs

import com.google.api.gax.paging.Page
import com.google.cloud.storage.Blob
import com.google.cloud.storage.Storage
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

object GcsUtils {
  //synchronous processing batches of blobs, got from GCS
  fun processBlobs(driver: GcsDriver,
                   path: RfsPath,
                   plainList: Boolean,
                   fields: List<Storage.BlobField>? = null,
                   pageSize: Int? = null,
                   batchFun: (Iterable<Blob>) -> Boolean) {
    val dirOption = if (!plainList) arrayOf(Storage.BlobListOption.currentDirectory()) else arrayOf()
    val keyName = driver.keyFromPath(path)
    // A blank key, as at the bucket root, adds no prefix, so the whole bucket is listed.
    val keyOption = if (keyName.isNotBlank()) arrayOf(Storage.BlobListOption.prefix(keyName)) else arrayOf()
    val fieldsOptions = if (fields != null) arrayOf(Storage.BlobListOption.fields(*fields.toTypedArray())) else arrayOf()
    val pageSizeOptions = if (pageSize != null) arrayOf(Storage.BlobListOption.pageSize(pageSize.toLong())) else arrayOf()

    val options = dirOption + keyOption + fieldsOptions + pageSizeOptions

    var nextToken: String? = null

    while (true) {
      // On the first pass there is no token, so the plain call runs; later passes add the token
      // taken from the previous page.
      val blobPage: Page<Blob> = nextToken?.let {
        driver.gcs.list(MultiBucketUtils.getBucketName(path), Storage.BlobListOption.pageToken(it), *options)
      } ?: driver.gcs.list(MultiBucketUtils.getBucketName(path), *options)

      nextToken = blobPage.nextPageToken
      val continueWalking = batchFun(blobPage.values)

      // A false result from the callback stops the loop before another page is fetched, so callers
      // can stop early.
      if (!continueWalking || !blobPage.hasNextPage()) {
        break
      }
    }
  }
}
