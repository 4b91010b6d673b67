package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

data class EnvironmentGroup(val id: String, val data: FieldsDataModel) : RemoteInfo {
  // Groups are compared by the rows held in the model, not by the model instance.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as EnvironmentGroup

    if (id != other.id) return false
    if (data.data != other.data.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    // Uses -1 when the model holds no rows, so groups with equal ids and null data hash alike, as
    // equals requires.
    result = 31 * result + (data.data?.hashCode() ?: -1)
    return result
  }
}
