/*
 * Adds a full-width truststore password field, stored on settings, and re-runs
 * updatePropertiesField on every change.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class SslTruststorePasswordRow(private val settings: KafkaBrokerSettings) : StatefulRow {
  override fun Row.render() {
    settings.sslTruststorePassword = passwordField().align(AlignX.FILL).onChanged { settings.updatePropertiesField() }
  }
}
