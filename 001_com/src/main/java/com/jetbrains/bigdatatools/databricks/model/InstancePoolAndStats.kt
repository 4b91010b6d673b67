/*
 * Holds one instance pool's settings and stats as a data class whose @Json names match its
 * snake_case properties for Moshi. Every property has a default, so the class can be built with no
 * arguments.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class InstancePoolAndStats(
  @Json(name = "instance_pool_name") val instance_pool_name: String = "",
  @Json(name = "min_idle_instances") val min_idle_instances: Int = 0,
  @Json(name = "max_capacity") val max_capacity: Int = -1,
  @Json(name = "aws_attributes") val aws_attributes: InstancePoolAwsAttributes? = null,
  @Json(name = "node_type_id") val node_type_id: String = "",
  @Json(name = "custom_tags") val custom_tags: Map<String, String> = emptyMap(),
  @Json(name = "idle_instance_autotermination_minutes") val idle_instance_autotermination_minutes: String = "",
  @Json(name = "enable_elastic_disk") val enable_elastic_disk: Boolean = false,
  @Json(name = "disk_spec") val disk_spec: DiskSpec = DiskSpec(),
  @Json(name = "preloaded_spark_versions") val preloaded_spark_versions: List<String> = emptyList(),
  @Json(name = "instance_pool_id") val instance_pool_id: String = "",
  @Json(name = "default_tags") val default_tags: Map<String, String> = emptyMap(),
  @Json(name = "state") val state: InstancePoolState = InstancePoolState.DELETED,
  @Json(name = "stats") val stats: InstancePoolStats = InstancePoolStats()
)
