/*
 * Adds a full-width keystore password field, kept on settings, and re-runs updatePropertiesField
 * on every change.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class SslKeystorePasswordRow(private val settings: KafkaBrokerSettings) : StatefulRow {
  override fun Row.render() {
    settings.sslKeystorePassword = passwordField().align(AlignX.FILL).onChanged { settings.updatePropertiesField() }
  }
}
