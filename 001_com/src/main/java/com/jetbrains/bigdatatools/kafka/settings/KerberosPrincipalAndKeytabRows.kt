/*
 * Adds two labeled rows, principal first and keytab second; each row builder creates its own field
 * and stores that field on the shared settings.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class KerberosPrincipalAndKeytabRows(private val settings: KafkaBrokerSettings) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row(
      MessagesBundle.message("kerberos.settings.principal.label"),
      PrincipalRow(settings)
    )
    panel.row(
      MessagesBundle.message("kerberos.connection.settings.keytab.label"),
      KeytabRow(settings)
    )
  }
}
