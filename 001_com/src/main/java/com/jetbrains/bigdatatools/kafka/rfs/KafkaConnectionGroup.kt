/*
 * Registers the Kafka connection type: the provider returns one group, and that group's factory
 * makes empty KafkaConnectionData, filed under the KafkaConnections id with the bundle title and
 * the main Kafka icon.
 */
package com.jetbrains.bigdatatools.kafka.rfs

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider
import com.jetbrains.bigdatatools.kafka.util.KafkaIcons
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class KafkaConnectionGroup : ConnectionFactory<KafkaConnectionData>(ID, KafkaMessagesBundle.message("kafka.connection.group"),
                                                                    KafkaIcons.MAIN_ICON) {
  override fun newData(): KafkaConnectionData = KafkaConnectionData()

  companion object {
    // The tool window looks up its connections by this group id.
    const val ID = "KafkaConnections"
  }
}

class KafkaConnectionSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(KafkaConnectionGroup())
}
