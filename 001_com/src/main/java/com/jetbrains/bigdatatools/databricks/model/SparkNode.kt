/*
 * Holds one cluster node's fields, each bound by Moshi to a snake_case JSON key; every parameter
 * has a default (empty string, zero, or empty attributes), so it can be built with no arguments.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class SparkNode(
  @Json(name = "private_ip") val private_ip: String = "",
  @Json(name = "public_dns") val public_dns: String = "",
  @Json(name = "node_id") val node_id: String = "",
  @Json(name = "instance_id") val instance_id: String = "",
  @Json(name = "start_timestamp") val start_timestamp: Long = 0,
  @Json(name = "node_aws_attributes") val node_aws_attributes: SparkNodeAwsAttributes = SparkNodeAwsAttributes(),
  @Json(name = "host_private_ip") val host_private_ip: String = ""
)
