/*
 * Origins a cluster can come from: the UI, a job, or the API.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class ClusterSource {
  UI,
  JOB,
  API
}
