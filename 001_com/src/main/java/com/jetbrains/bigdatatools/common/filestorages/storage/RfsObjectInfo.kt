/*
 * Holds object details. MultibucketFileInfo reads size as its length and modified as its
 * modification time.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage

import java.util.Date

/**
 * The last three fields default to null, so callers can leave out the cached URL, the creation
 * date and the tags.
 */
data class RfsObjectInfo(val bucketName: String,
                         val key: String,
                         val size: Long,
                         val modified: Date?,
                         val owner: String?,
                         val storageClass: String?,
                         val eTag: String?,
                         val versionId: String?,
                         val cachedUrl: String? = null,
                         val created: Date? = null,
                         val cachedTags: Map<String, String>? = null)
