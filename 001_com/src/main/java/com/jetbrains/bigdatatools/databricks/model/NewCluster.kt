/*
 * Holds the settings for a new cluster as a data class, with each @Json annotation binding a
 * property to its snake_case JSON key for Moshi.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class NewCluster(@Json(name = "num_workers") val numWorkers: Int? = null,
                      @Json(name = "autoscale") val autoscale: AutoScale? = null,
                      @Json(name = "cluster_id") val clusterId: String = "",
                      val spark_version: String = "",
                      @Json(name = "spark_conf") val spark_conf: Map<String, String> = mapOf(),
                      @Json(name = "aws_attributes") val aws_attributes: AwsAttributes = AwsAttributes(),
                      @Json(name = "node_type_id") val node_type_id: String = "",
                      @Json(name = "driver_node_type_id") val driver_node_type_id: String = "",
                      @Json(name = "ssh_public_keys") val ssh_public_keys: List<String> = listOf(),
                      @Json(name = "custom_tags") val custom_tags: Map<String, String> = mapOf(),
                      @Json(name = "cluster_log_conf") val cluster_log_conf: ClusterLogConf = ClusterLogConf(),
                      @Json(name = "init_scripts") val init_scripts: List<Any> = listOf(),
                      @Json(name = "spark_env_vars") val spark_env_vars: Map<String, String> = mapOf(),
                      @Json(name = "enable_elastic_disk") val enable_elastic_disk: Boolean = false,
                      @Json(name = "instance_pool_id") val instance_pool_id: String = "")
