/*
 * Holds bucket details. Every field may be null, and all fields except the name default to null.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage

import java.util.Date

data class RfsBucketInfo(
  val bucketName: String?,
  val storageClass: String? = null,
  val owner: String? = null,
  val creationDate: Date? = null,
  val modifiedDate: Date? = null
)
