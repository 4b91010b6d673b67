/*
 * Adds one row that holds the ticket cache option and its help label.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel

internal class TicketCachePanel(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(p: Panel) {
    p.row(init = TicketCacheRow(customizer))
  }

}
