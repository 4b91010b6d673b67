/*
 * Key for an application's environment model; equal ids share one model.
 */
package com.jetbrains.spark.monitoring.models

data class EnvironmentDataId(val applicationId: String) : DataId
