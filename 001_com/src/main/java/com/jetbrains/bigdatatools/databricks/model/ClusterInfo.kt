/*
 * Holds one cluster's description as an immutable Kotlin data class that Moshi can bind to and
 * from JSON. Each `@Json` annotation maps a snake_case JSON key onto a camelCase property. Because
 * it is a data class, equality, hashing and `copy` cover every constructor property. It implements
 * `RemoteInfo`, so it can be passed wherever that type is expected.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.squareup.moshi.Json

data class ClusterInfo(
  @Json(name = "num_workers") val numWorkers: Int? = null,
  @Json(name = "autoscale") val autoscale: AutoScale? = null,
  @Json(name = "cluster_id") val clusterId: String = "",
  @Json(name = "cluster_name") val clusterName: String = "",
  @Json(name = "spark_version") val sparkVersion: String = "",
  @Json(name = "spark_conf") val sparkConf: Map<String, String> = mapOf(),
  @Json(name = "aws_attributes") val awsAttributes: AwsAttributes? = null,
  @Json(name = "azure_attributes") val azureAttributes: AzureAttributes? = null,
  @Json(name = "node_type_id") val nodeTypeId: String = "",
  @Json(name = "driver_node_type_id") val driverNodeTypeId: String = "",
  @Json(name = "ssh_public_keys") val sshPublicKeys: List<String> = listOf(),
  @Json(name = "custom_tags") val customTags: Map<String, String> = mapOf(),
  @Json(name = "cluster_log_conf") val clusterLogConf: ClusterLogConf? = null,
  @Json(name = "init_scripts") val initScripts: List<Map<String, Map<String, Any>>>? = null,
  @Json(name = "docker_image") val dockerImage: DockerImage? = null,
  @Json(name = "spark_env_vars") val sparkEnvVars: Map<String, String> = mapOf(),
  @Json(name = "autotermination_minutes") val autoterminationMinutes: Int = 0,
  @Json(name = "enable_elastic_disk") val enableElasticDisk: Boolean = false,
  @Json(name = "instance_pool_id") val instancePoolId: String? = null,
  @Json(name = "cluster_source") val clusterSource: ClusterSource = ClusterSource.API,
  @Json(name = "state") val state: ClusterState = ClusterState.UNKNOWN,
  @Json(name = "state_message") val stateMessage: String = "",
  @Json(name = "start_time") val startTime: Long = 0,
  @Json(name = "terminated_time") val terminatedTime: Long = 0,
  @Json(name = "last_state_loss_time") val lastStateLossTime: Long = 0,
  @Json(name = "last_activity_time") val lastActivityTime: Long = 0,
  @Json(name = "cluster_memory_mb") val clusterMemoryMb: Long = 0,
  @Json(name = "cluster_cores") val clusterCores: Double = 0.0,
  @Json(name = "default_tags") val defaultTags: Map<String, String> = mapOf(),
  @Json(name = "cluster_log_status") val clusterLogStatus: LogSyncStatus = LogSyncStatus(),
  @Json(name = "termination_reason") val terminationReason: TerminationReason = TerminationReason(),
  @Json(name = "creator_user_name") val creatorUserName: String = "",
  val driver: SparkNode? = null,
  val executors: List<SparkNode> = listOf(),
  @Json(name = "spark_context_id") val sparkContextId: Long = 0,
  @Json(name = "jdbc_port") val jdbcPort: Int = 0
) : RemoteInfo
