/*
 * Describes an S3 storage destination with its region, endpoint, encryption and ACL settings;
 * Moshi maps each property to its snake_case JSON key.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * Every field has a default, so a no-argument instance is valid, and encryption is off unless set.
 */
data class S3StorageInfo(
  @Json(name = "destination")
  val destination: String = "",
  @Json(name = "region")
  val region: String = "",
  @Json(name = "endpoint")
  val endpoint: String = "",
  @Json(name = "enable_encryption")
  val enable_encryption: Boolean = false,

  @Json(name = "encryption_type")
  val encryption_type: String = "",
  @Json(name = "kms_key")
  val kms_key: String = "",
  @Json(name = "canned_acl")
  val canned_acl: String = ""
)
