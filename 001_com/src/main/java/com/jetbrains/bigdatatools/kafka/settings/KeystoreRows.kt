/*
 * Fills a rows range with three labelled rows, in order: keystore location, keystore password and
 * key password.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class KeystoreRows(private val settings: KafkaBrokerSettings) : (Panel) -> Unit {
  /**
   * ImplicitSettingsIndent passes this callback to rowsRange, so these three rows make up the
   * group it saves as sslKeystoreGroup.
   */
  override fun invoke(rowsRange: Panel) {
    rowsRange.row(KafkaMessagesBundle.message("kafka.keystore.location"), KeystoreLocationRow(settings))
    rowsRange.row(KafkaMessagesBundle.message("kafka.keystore.password"), SslKeystorePasswordRow(settings))
    rowsRange.row(KafkaMessagesBundle.message("kafka.key.password"), SslKeyPasswordRow(settings))
  }
}
