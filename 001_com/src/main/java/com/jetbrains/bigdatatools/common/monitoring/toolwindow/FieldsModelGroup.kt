/*
 * Pairs an id with a fields data model as remote info; equality and hashing use the id and the
 * model's data value.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

data class FieldsModelGroup(val id: String, val data: FieldsDataModel) : RemoteInfo {
  // Groups are compared by the content of their models, not by the model instances.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as FieldsModelGroup

    if (id != other.id) return false
    if (data.data != other.data.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    // Null data hashes as -1, which agrees with equals treating two null data values as equal.
    result = 31 * result + (data.data?.hashCode() ?: -1)
    return result
  }
}
