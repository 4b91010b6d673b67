/*
 * Describes one instance pool as a Moshi-mapped data class. Each @Json name binds a snake_case
 * JSON key to a Kotlin property, and every property has a default, so PoolInfo() can be built with
 * no arguments.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.squareup.moshi.Json

/**
 * Nullable fields such as maxCapacity and diskSpec stay null when not set. By contrast, state
 * defaults to DELETED and stats defaults to a fresh InstancePoolStats().
 */
data class PoolInfo(
  @Json(name = "instance_pool_name") val instancePoolName: String = "",
  @Json(name = "min_idle_instances") val minIdleInstances: Int = 0,
  @Json(name = "max_capacity") val maxCapacity: Int? = null,
  @Json(name = "aws_attributes") val awsAttributes: InstancePoolAwsAttributes? = null,
  @Json(name = "azure_attributes") val azureAttributes: InstancePoolAzureAttributes? = null,
  @Json(name = "node_type_id") val nodeTypeId: String = "",
  @Json(name = "custom_tags") val customTags: Map<String, String> = emptyMap(),
  @Json(name = "idle_instance_autotermination_minutes") val idleInstanceAutoterminationMinutes: Int? = null,
  @Json(name = "enable_elastic_disk") val enableElasticDisk: Boolean? = null,
  @Json(name = "disk_spec") val diskSpec: DiskSpec? = null,
  @Json(name = "preloaded_spark_versions") val preloadedSparkVersions: List<String> = emptyList(),
  @Json(name = "instance_pool_id") val instancePoolId: String = "",
  @Json(name = "default_tags") val defaultTags: Map<String, String> = emptyMap(),
  @Json(name = "state") val state: InstancePoolState = InstancePoolState.DELETED,
  @Json(name = "stats") val stats: InstancePoolStats = InstancePoolStats()
) : RemoteInfo
