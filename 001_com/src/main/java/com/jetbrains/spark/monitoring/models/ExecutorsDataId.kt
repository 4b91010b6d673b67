/*
 * Key for an application's executors model; equal ids share one model.
 */
package com.jetbrains.spark.monitoring.models

data class ExecutorsDataId(val applicationId: String): DataId
