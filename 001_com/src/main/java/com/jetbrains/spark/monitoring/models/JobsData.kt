/*
 * A data model typed to JobData entries; SparkDataManager fills it with an application's jobs.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.JobData

class JobsData : ObjectDataModel<JobData>(JobData::class)
