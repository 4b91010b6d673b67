/*
 * Holds a profile id, -1 by default, plus maps of executor and task resource requests.
 */
package com.jetbrains.spark.monitoring.data

data class ResourceProfileInfo(
    val id: Int = -1,
    val executorResources: Map<String, ExecutorResourceRequest> = mapOf(),
    val taskResources: Map<String, TaskResourceRequest> = mapOf())
