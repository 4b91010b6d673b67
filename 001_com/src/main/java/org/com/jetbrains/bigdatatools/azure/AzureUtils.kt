/*
 * Extension functions that turn Azure SDK listing items for blobs and containers into the storage
 * layer's object and bucket info. Timestamps are converted from OffsetDateTime to java.util.Date
 * through epoch milliseconds.
 */
package org.com.jetbrains.bigdatatools.azure

import com.azure.storage.blob.models.BlobContainerItem
import com.azure.storage.blob.models.BlobItem
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo
import java.util.Date

/**
 * Missing properties give size -1 and a null time, tier and eTag. A blob with no version id gets
 * an empty versionId.
 */
fun BlobItem.objectInfo(containerName: String): RfsObjectInfo =
  RfsObjectInfo(
    bucketName = containerName,
    key = this.name,
    size = this.properties?.contentLength ?: -1L,
    modified = this.properties?.lastModified?.toInstant()?.let { Date(it.toEpochMilli()) },
    owner = null,
    storageClass = this.properties?.accessTier?.toString(),
    eTag = this.properties?.eTag,
    versionId = this.versionId ?: ""
  )

fun BlobContainerItem.getBucketInfo(): RfsBucketInfo =
  RfsBucketInfo(
    name,
    null,
    null,
    properties?.lastModified?.toInstant()?.let { Date(it.toEpochMilli()) })
