/*
 * Builds the JAAS entry row: its label, then a field enabled only while the customizer's
 * jaasSelectionAvailable predicate holds, then a reload button and a generate link.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.icons.AllIcons
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class JaasEntryRow(private val customizer: HdfsJavaSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(r: Row) {
    r.cell(customizer.jaasEntryField.labelComponent)
    r.cell(customizer.jaasEntryField.component).align(AlignX.FILL).resizableColumn().enabledIf(customizer.jaasSelectionAvailable)
    // This button, like a change to the JAAS file, ends in updateJaasEntryField.
    r.actionButton(SimpleDumbAwareAction(MessagesBundle.message("kerberos.dialog.reload.jaas.file"), AllIcons.General.InlineRefresh, ReloadJaasActionListener(customizer)::invoke))
    r.link(MessagesBundle.message("kerberos.dialog.generate.jaas.entry.title"), GenerateJaasActionListener(customizer))
    // Fills the field once at build time, before any reload or generate action can run.
    customizer.updateJaasEntryField()

  }

}
