/*
 * Log destination with optional DBFS and S3 targets, both null by default.
 */
package com.jetbrains.bigdatatools.databricks.model

data class ClusterLogConf(
  val dbfs: DbfsStorageInfo? = null,
  val s3: S3StorageInfo? = null
)
