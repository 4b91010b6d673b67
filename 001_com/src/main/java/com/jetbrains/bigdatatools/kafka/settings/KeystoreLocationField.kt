package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row

/**
 * Adds the keystore location field to the row; the field itself is kept on the settings.
 */
class KeystoreLocationField(settings: KafkaBrokerSettings, row: Row) {
  init {
    SslKeystoreLocationRow(settings)(row)
  }
}
