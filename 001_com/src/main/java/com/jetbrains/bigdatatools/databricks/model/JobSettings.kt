/*
 * Describes a job's settings as Moshi maps them from JSON: the cluster to run on, the task kinds,
 * libraries, notifications, timeout, retries and schedule. Two computed properties derive views of
 * these fields: the task type, taken from whichever task object is set, and a retry policy built
 * from the three flat retry fields.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class JobSettings(@Json(name = "existing_cluster_id") val existingClusterId: String? = null,
                       @Json(name = "new_cluster") val newCluster: NewJobCluster? = null,
                       @Json(name = "notebook_task") val notebookTask: NotebookTask? = null,
                       @Json(name = "spark_jar_task") val sparkJarTask: SparkJarTask? = null,
                       @Json(name = "spark_python_task") val sparkPythonTask: SparkPythonTask? = null,
                       @Json(name = "spark_submit_task") val sparkSubmitTask: SparkSubmitTask? = null,
                       @Json(name = "name") val name: String = "",
                       @Json(name = "libraries") val libraries: List<Library> = listOf(),
                       @Json(name = "email_notifications") val emailNotifications: JobEmailNotifications? = null,
                       @Json(name = "timeout_seconds") val timeoutSeconds: Int = 0,
                       @Json(name = "max_retries") val maxRetries: Int = 0,
                       @Json(name = "min_retry_interval_millis") val minRetryIntervalMillis: Int = 0,
                       @Json(name = "retry_on_timeout") val retryOnTimeout: Boolean = false,
                       @Json(name = "schedule") val schedule: CronSchedule? = null,
                       @Json(name = "max_concurrent_runs") val maxConcurrentRuns: Int = 1) {
  /**
   * Checks in a fixed order, so when several tasks are set, notebook wins over Python, Python over
   * JAR and JAR over spark-submit; with none set, the result is still JAR.
   */
  val type: JobTaskType
    get() = when {
      notebookTask != null -> JobTaskType.NOTEBOOK
      sparkPythonTask != null -> JobTaskType.PYTHON
      sparkJarTask != null -> JobTaskType.JAR
      sparkSubmitTask != null -> JobTaskType.SPARK_SUBMIT
      else -> JobTaskType.JAR
    }

  /**
   * Builds a new JobRetryPolicy on each read from the current field values.
   */
  val retryPolicy: JobRetryPolicy
    get() = JobRetryPolicy(maxRetries, minRetryIntervalMillis, retryOnTimeout)
}
