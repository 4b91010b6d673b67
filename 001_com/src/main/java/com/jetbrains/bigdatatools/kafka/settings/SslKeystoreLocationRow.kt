/*
 * Adds a full-width keystore path field with a browse button tied to settings.project, stores it
 * on settings, and re-runs updatePropertiesField on every edit.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class SslKeystoreLocationRow(private val settings: KafkaBrokerSettings) : StatefulRow {
  override fun Row.render() {
    // The field stays unset on settings until render has run.
    settings.sslKeystoreLocation =
      textFieldWithBrowseButton(KafkaMessagesBundle.message("kafka.truststore.location.dialog.title"),
                                settings.project)
        .align(AlignX.FILL)
        .onChanged { settings.updatePropertiesField() }
  }
}
