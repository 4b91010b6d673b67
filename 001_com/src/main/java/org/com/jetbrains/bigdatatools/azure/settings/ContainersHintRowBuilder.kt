/*
 * Fills one row with the customizer's workspace-source component and a help hint. The component is
 * read when the row is built.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle

internal class ContainersHintRowBuilder(private val customizer: AzureSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(customizer.isBucketSourceFromWorkspace.component)
    row.contextHelp(AzureMessagesBundle.message("settings.containers.hint"))
  }
}
