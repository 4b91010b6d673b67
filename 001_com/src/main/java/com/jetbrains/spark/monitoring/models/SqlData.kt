/*
 * A data model typed to SqlInfo entries; SparkDataManager fills it from the client's SQL list for
 * an application.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.SqlInfo

class SqlData : ObjectDataModel<SqlInfo>(SqlInfo::class)
