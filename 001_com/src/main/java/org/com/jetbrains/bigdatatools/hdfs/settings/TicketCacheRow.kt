/*
 * Places the ticket cache option with a small right gap, followed by a context help label whose
 * tooltip text comes from the message bundle.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class TicketCacheRow(private val customizer: HdfsJavaSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(r: Row) {
    r.cell(customizer.useKerberosTicketCache.component).gap(RightGap.SMALL)
    r.cell(ContextHelpLabel.create(MessagesBundle.message("kerberos.settings.use.ticket.cache.tooltip")))
  }

}
