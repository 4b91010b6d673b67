/*
 * Builds the ticket cache row: a checkbox whose changes refresh the dependent Kerberos UI,
 * followed by a context help icon that explains the option.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class KerberosTicketCacheRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val useKerberosTicketCacheCheckbox = row.checkBox(MessagesBundle.message("settings.use.kerberos.cache"))
      .onChanged(KerberosUseTicketCacheChangedListener(settings))
      .gap(RightGap.SMALL)
    row.cell(ContextHelpLabel.create(MessagesBundle.message("kerberos.settings.use.ticket.cache.tooltip")))

    // Stored on the settings so that the checkbox state can be read outside this row.
    settings.saslKerberosUseTicketCache = useKerberosTicketCacheCheckbox
  }
}
