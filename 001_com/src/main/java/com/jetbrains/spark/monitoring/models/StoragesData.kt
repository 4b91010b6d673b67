/*
 * A data model typed to RDDStorageInfo entries; SparkDataManager fills it with an application's
 * storages.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.RDDStorageInfo

class StoragesData : ObjectDataModel<RDDStorageInfo>(RDDStorageInfo::class)
