/*
 * A component controller whose content follows a details id passed in.
 */
package com.jetbrains.bigdatatools.monitoring.toolwindow

interface DetailsMonitoringController : ComponentController {
  fun setDetailsId(id: String)
}
