/*
 * Adds a full-width truststore path field with a browse button bound to settings.project. The
 * field is stored on settings and each edit re-runs updatePropertiesField.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class SslTruststoreLocationRow(private val settings: KafkaBrokerSettings) : StatefulRow {
  override fun Row.render() {
    settings.sslTruststoreLocation = textFieldWithBrowseButton(KafkaMessagesBundle.message("kafka.truststore.location.dialog.title"),
                                                               settings.project)
      .align(AlignX.FILL)
      .onChanged { settings.updatePropertiesField() }
  }
}
