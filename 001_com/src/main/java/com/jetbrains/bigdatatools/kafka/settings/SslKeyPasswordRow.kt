/*
 * Adds a full-width password field whose edits go to an SslKeystorePasswordChangeHandler, and
 * stores the resulting cell on settings as sslKeyPassword.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class SslKeyPasswordRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    settings.sslKeyPassword = row.passwordField().align(AlignX.FILL).onChanged(SslKeystorePasswordChangeHandler(settings))
  }
}
