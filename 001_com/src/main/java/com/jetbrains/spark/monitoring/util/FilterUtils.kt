/*
 * Copies a connection's saved Spark table settings into this FilterModel: the application limit,
 * an application state filter, and the started and finished time ranges. All four updates sit
 * between beginBatch and endBatch, so they are grouped as one batch.
 */
package com.jetbrains.spark.monitoring.util

import com.jetbrains.bigdatatools.common.monitoring.data.model.FilterAdapter
import com.jetbrains.bigdatatools.common.monitoring.data.model.FilterModel
import com.jetbrains.spark.monitoring.data.PresentableApplicationInfo
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings

fun FilterModel.loadFilters(connectionId: String) {
  val settings = BasicTableViewSettings.getInstance()
  val config = settings.getSparkConfigOrDefault(connectionId)

  beginBatch()
  FilterAdapter.updateFilter(this, PresentableApplicationInfo.LIMIT_FILTER, config.applicationsLimit)
  
  // A state filter is set only when exactly one status is selected, and it uses that status's
  // name; none or several selected gives null.
  val filteredState = if (settings.getApplicationStatuses().size == 1) {
    settings.getApplicationStatuses().first().name
  }
  else null
  
  FilterAdapter.updateFilter(this, PresentableApplicationInfo.STATES_FILTER, filteredState)
  // Each time range is passed as a begin and end filter pair, with its two bounds read from the
  // connection's config.
  FilterAdapter.updateFilter(this,
                             PresentableApplicationInfo.STARTED_BEGIN_FILTER,
                             PresentableApplicationInfo.STARTED_END_FILTER,
                             config.applicationsStartedBegin,
                             config.applicationsStartedEnd)

  FilterAdapter.updateFilter(this,
                             PresentableApplicationInfo.FINISHED_BEGIN_FILTER,
                             PresentableApplicationInfo.FINISHED_END_FILTER,
                             config.applicationsFinishedBegin,
                             config.applicationsFinishedEnd)
  endBatch()
}
