/*
 * Keeps, at application level, the visible columns of the topic partitions table in
 * kafkaToolWindow.xml; by default every renderable TopicPartition column is shown.
 */
package com.jetbrains.bigdatatools.kafka.toolwindow.config

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.kafka.model.TopicPartition

/**
 * The visible columns of the Kafka tool window's tables.
 */
@State(name = "KafkaToolWindowSettings", storages = [(Storage(file = "kafkaToolWindow.xml"))])
class KafkaToolWindowSettings : PersistentStateComponent<KafkaToolWindowSettings> {
  var topicPartitionsColumns: MutableList<String> = TopicPartition.getRenderableColumns().map { it.name }.toMutableList()

  // Built once, on first read, from the column list as it is at that moment.
  val topicPartitionsColumnSettings: ColumnVisibilitySettings by lazy { ColumnVisibilitySettings(topicPartitionsColumns) }

  // The component is its own state; loadState copies the stored bean's properties into this
  // instance.
  override fun getState(): KafkaToolWindowSettings = this

  override fun loadState(state: KafkaToolWindowSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    fun getInstance(): KafkaToolWindowSettings = ApplicationManager.getApplication().getService(KafkaToolWindowSettings::class.java)
  }
}
