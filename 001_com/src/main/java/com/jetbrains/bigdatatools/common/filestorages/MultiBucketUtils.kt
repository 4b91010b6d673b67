/*
 * Checks comma-separated bucket lists and splits storage paths into a bucket name and a key. The
 * string helpers take the first segment after an optional leading slash as the bucket. The RfsPath
 * helpers use the path's first element instead, and getPathType labels single-element paths as
 * buckets.
 */
package com.jetbrains.bigdatatools.common.filestorages

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.FileMetaInfoUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.jetbrains.annotations.Nls

object MultiBucketUtils {

  /**
   * Returns a localized error message, or null when the list is valid; a single blank entry, as in
   * "a, ,b", rejects the whole list.
   */
  fun validateBasePathNames(names: String): String? {
    if (names.isBlank())
      return MessagesBundle.message("bucket.validator.notEmptyNamed")

    val paths = names.split(",").map { it.trim() }
    if (paths.any { it.isBlank() })
      return MessagesBundle.message("bucket.validator.notEmptyNamed")

    return null
  }

  /**
   * Splits a string of bucket names and full bucket paths separated by ","
   * into a list of paths without scheme prefix and trailing slash.
   */
  fun parseToPaths(rawPaths: String): List<String> {
    val cleared = rawPaths.split(",").map { it.trim().removeSuffix("/") }
    return cleared.map { it.split("://").last() }  // remove prefix if exist
  }


  fun filterBucket(bucketFilter: String, bucketFilterType: BucketFilterType, bucketName: String): Boolean {
    // An empty filter accepts every bucket. Otherwise the bucket is accepted if any trimmed comma
    // entry hits.
    if (bucketFilter.isEmpty())
      return true
    val filters = bucketFilter.split(",").map { it.trim() }

    return when (bucketFilterType) {
      BucketFilterType.MATCH -> filters.any { it == bucketName }
      BucketFilterType.CONTAINS -> filters.any { bucketName.contains(it) }
      // Each entry is compiled on every call and must match the whole name; an invalid pattern
      // makes Regex throw.
      BucketFilterType.REGEX -> filters.any { Regex(it).matches(bucketName) }
      BucketFilterType.START_WITH -> filters.any { bucketName.startsWith(it) }
    }
  }

  fun parseBucketNameFromPath(path: String): String? = path
    .removePrefix("/")
    .takeWhile { it != '/' }.takeIf { it.isNotBlank() }

  fun parseKeyNameFromPath(path: String): String {
    val keyName = path.removePrefix("/")
    val bucketName = parseBucketNameFromPath(path) ?: ""
    // For example, "/bkt/a/b/" gives bucket "bkt" and key "a/b", and a path with no bucket segment
    // gives an empty key.
    return keyName.removePrefix(bucketName).removePrefix("/").removeSuffix("/")
  }

  fun isBucket(path: RfsPath) = (path.elements.size == 1 && !path.elements.first().contains("/"))

  fun getBucketName(path: RfsPath): String = path.elements.firstOrNull()?.takeWhile { it != '/' } ?: ""

  /**
   * Strips the bucket name and then one slash from the path's string form.
   */
  fun getKey(path: RfsPath): String = path.stringRepresentation().removePrefix(getBucketName(path)).removePrefix("/")


  @Nls
  fun getPathType(path: RfsPath): String = if (isBucket(path))
    MessagesBundle.message("column.name.type.bucket")
  else
    FileMetaInfoUtils.getPathType(path)
}
