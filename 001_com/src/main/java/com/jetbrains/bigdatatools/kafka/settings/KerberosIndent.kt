/*
 * Adds the Kerberos rows in order: ticket cache checkbox, principal and keytab group, then a link
 * to the Kerberos settings.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Panel

internal class KerberosIndent(private val settings: KafkaBrokerSettings) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row(init = KerberosTicketCacheRow(settings))

    // The range is kept on the settings so that the principal and keytab rows can be shown or
    // hidden as one unit.
    val additionalKerberosComponentsGroup = panel.rowsRange(KerberosPrincipalAndKeytabRows(settings))
    settings.saslAdditionalKerberosGroup = additionalKerberosComponentsGroup

    panel.row(init = KerberosLinkRow(settings))
  }
}
