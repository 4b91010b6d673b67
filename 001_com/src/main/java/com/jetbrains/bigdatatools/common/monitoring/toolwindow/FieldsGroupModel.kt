package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * Named groups of name/value fields made from one remote item of type T; each group shows as one titled list.
 */
open class FieldsGroupModel<T : RemoteInfo> : DataModel<List<FieldsModelGroup>>() {
  val entries: List<FieldsModelGroup>
    get() = data ?: emptyList()

  val size: Int
    get() = entries.size
}
