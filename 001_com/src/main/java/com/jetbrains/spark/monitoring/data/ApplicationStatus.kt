package com.jetbrains.spark.monitoring.data

/**
 * restName is the value of the server's "status" query parameter.
 */
enum class ApplicationStatus(override val text: String, val restName: String) : DisplayableStatus {
  RUNNING("Running", "running"),
  COMPLETE("Completed", "completed")
}
