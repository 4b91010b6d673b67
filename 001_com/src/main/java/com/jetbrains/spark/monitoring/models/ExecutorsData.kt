/*
 * A data model typed to ExecutorSummary entries; SparkDataManager fills it with an application's
 * executors.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.ExecutorSummary

class ExecutorsData : ObjectDataModel<ExecutorSummary>(ExecutorSummary::class)
