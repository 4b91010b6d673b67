/*
 * Value-equal key for task data of one application, stage and attempt.
 */
package com.jetbrains.spark.monitoring.models

data class TasksDataId(val applicationId: String, val stageId: Int, val attemptId: Int) : DataId
