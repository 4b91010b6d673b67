/*
 * Describes the metadata operations on a stored file: plain and presigned URLs, tags, and bucket
 * versioning and cross-origin configuration. Support flags default to true, and members that fetch
 * or change data are marked for background threads.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.meta

import com.intellij.openapi.util.NlsSafe
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag

interface StorageFileMeta {

  fun isUrlSupported(): Boolean = true

  @get:NlsSafe
  val url: String?

  fun isPresignedUrlSupport(): Boolean = true

  /**
   * May return null, and must be called off the UI thread.
   */
  @NlsSafe
  @RequiresBackgroundThread
  fun generatePresignedUrl(): String?

  val isTagsSupported: Boolean
    get() = true

  @get:RequiresBackgroundThread
  val tags: List<RfsTag>?

  @RequiresBackgroundThread
  fun updateTags(newTags: List<RfsTag>)

  @get:RequiresBackgroundThread
  val bucketVersioningConfiguration: @NlsSafe String?

  @get:RequiresBackgroundThread
  val bucketCrossOriginConfiguration: @NlsSafe String
}
