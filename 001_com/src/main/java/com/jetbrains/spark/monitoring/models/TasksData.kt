/*
 * ObjectDataModel holding TaskData records.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.TaskData

class TasksData : ObjectDataModel<TaskData>(TaskData::class)
