/*
 * Holds one job as read through Moshi under the JSON names given, plus the run parameters derived
 * from its settings.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.squareup.moshi.Json

/**
 * Only jobId lacks a default. In defaultRunParams each task kind that is not set contributes an
 * empty list or map, so a notebook job gets its base parameters and empty jar, submit and python
 * parameters.
 */
data class JobInfo(@Json(name = "job_id") val jobId: String,
                   @Json(name = "creator_user_name") val creatorUserName: String = "",
                   @Json(name = "created_time") val createdTime: Long = 0,
                   @Json(name = "settings") val settings: JobSettings = JobSettings()) : RemoteInfo {
  /**
   * The parameters a run of the job gets when none are given: those of its task.
   */
  val defaultRunParams: RunParameters
    get() = RunParameters(job_id = jobId,
                          jarParams = settings.sparkJarTask?.parameters ?: emptyList(),
                          notebookParams = settings.notebookTask?.baseParameters ?: emptyMap(),
                          sparkSubmitParams = settings.sparkSubmitTask?.parameters ?: emptyList(),
                          pythonParams = settings.sparkPythonTask?.parameters ?: emptyList())
}
