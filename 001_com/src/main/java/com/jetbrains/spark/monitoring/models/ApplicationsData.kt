/*
 * A data model typed to PresentableApplicationInfo entries; SparkDataManager fills it with the
 * connection's applications.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.PresentableApplicationInfo

class ApplicationsData : ObjectDataModel<PresentableApplicationInfo>(PresentableApplicationInfo::class)
