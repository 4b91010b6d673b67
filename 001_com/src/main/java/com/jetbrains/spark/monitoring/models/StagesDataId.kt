/*
 * Key for stages: a null stageIds means all of an application's stages, and a list means only
 * those stages.
 */
package com.jetbrains.spark.monitoring.models

data class StagesDataId(val applicationId: String, val stageIds: List<String>? = null) : DataId
