/*
 * Supplies a details table listing a topic's partitions. Column visibility comes from shared tool
 * window settings, the columns from TopicPartition, and the rows from the data manager's partition
 * model for the selected id.
 */
package com.jetbrains.bigdatatools.kafka.toolwindow.controllers

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.kafka.data.KafkaDataManager
import com.jetbrains.bigdatatools.kafka.model.TopicPartition
import com.jetbrains.bigdatatools.kafka.toolwindow.config.KafkaToolWindowSettings
import kotlin.reflect.KProperty1

class TopicPartitionsController(private val dataManager: KafkaDataManager) : DetailsTableMonitoringController<TopicPartition>() {

  /**
   * Calls the base init() from the constructor, after dataManager has been assigned.
   */
  init {
    init()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = KafkaToolWindowSettings.getInstance().topicPartitionsColumnSettings

  override fun getRenderableColumns(): List<KProperty1<TopicPartition, *>> =
    TopicPartition.getRenderableColumns()

  /**
   * Returns null while no id is selected.
   */
  override fun getDataModel(): ObjectDataModel<TopicPartition>? =
    selectedId?.let { dataManager.getTopicPartitionsModel(it) }

  override fun showColumnFilter() = false
}
