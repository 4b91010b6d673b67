/*
 * Has the same fields as TasksDataId, but as a separate type it never equals one.
 */
package com.jetbrains.spark.monitoring.models

data class TasksSummaryDataId(val applicationId: String, val stageId: Int, val attemptId: Int) : DataId
