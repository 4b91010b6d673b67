package com.jetbrains.bigdatatools.hivemetastore.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * A column of a Hive table; partition keys come after the columns of the storage descriptor.
 */
data class HiveSchemaInfo(val name: String, val type: String, val comment: String, val partitionKey: Boolean) : RemoteInfo {
  companion object {
    val renderableColumns = listOf(HiveSchemaInfo::name, HiveSchemaInfo::type, HiveSchemaInfo::partitionKey, HiveSchemaInfo::comment)
  }
}
