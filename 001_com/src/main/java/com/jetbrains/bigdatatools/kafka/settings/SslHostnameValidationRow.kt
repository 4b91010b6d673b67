/*
 * Adds the hostname validation checkbox to a row, stores it on the shared settings, and re-runs
 * updatePropertiesField whenever it toggles.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class SslHostnameValidationRow(private val settings: KafkaBrokerSettings) : StatefulRow {
  override fun Row.render() {
    settings.sslEnableValidateHostname = checkBox(KafkaMessagesBundle.message("kafka.auth.enable.server.host.name.indetification"))
      .onChanged { settings.updatePropertiesField() }
  }
}
