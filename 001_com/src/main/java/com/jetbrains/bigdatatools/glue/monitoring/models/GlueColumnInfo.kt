package com.jetbrains.bigdatatools.glue.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * A column of a Glue table; partition keys come after the columns of the storage descriptor.
 */
data class GlueColumnInfo(val name: String, val type: String, val comment: String, val partitionKey: Boolean) : RemoteInfo {
  companion object {
    val renderableColumns = listOf(GlueColumnInfo::name, GlueColumnInfo::type, GlueColumnInfo::partitionKey, GlueColumnInfo::comment)
  }
}
