package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController

/**
 * A table whose data model depends on an id picked elsewhere (a row of another table).
 */
abstract class DetailsTableMonitoringController<T : RemoteInfo> : AbstractTableController<T>(), DetailsMonitoringController {
  var selectedId: String? = null
    private set

  override fun setDetailsId(id: String) {
    if (selectedId == id) return
    selectedId = id
    updateDataModel()
  }
}
