/*
 * Adds the use-keystore checkbox and stores it on settings. Each toggle first re-runs
 * updatePropertiesField and then updateVisibilityOfSslKeystore.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class SslUseKeystoreRow(private val settings: KafkaBrokerSettings) : StatefulRow {
  override fun Row.render() {
    settings.sslUseKeystore = checkBox(KafkaMessagesBundle.message("kafka.ssl.use.keystore"))
      .onChanged {
        settings.updatePropertiesField()
        settings.updateVisibilityOfSslKeystore()
      }
  }
}
