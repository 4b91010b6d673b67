/*
 * Puts a single link in a row whose click runs KerberosLinkAction, which opens the Kerberos
 * settings dialog.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class KerberosLinkRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.link(MessagesBundle.message("kerberos.settings.open.button"), KerberosLinkAction(settings))
  }
}
