/*
 * Extension properties that map OSS SDK object and bucket models into the storage-neutral
 * RfsObjectInfo and RfsBucketInfo records.
 */
package org.com.jetbrains.bigdatatools

import com.aliyun.oss.model.Bucket
import com.aliyun.oss.model.OSSObjectSummary
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsBucketInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo

/**
 * A missing owner yields a null owner name; the last three RfsObjectInfo fields are always null.
 */
val OSSObjectSummary.objectInfo: RfsObjectInfo
  get() = RfsObjectInfo(
    bucketName,
    key,
    size,
    lastModified,
    owner?.displayName,
    storageClass,
    this.eTag,
    null,
    null,
    null,
  )

val Bucket.bucketInfo: RfsBucketInfo
  get() = RfsBucketInfo(
    name,
    storageClass.name,
    owner.displayName,
    creationDate
  )
