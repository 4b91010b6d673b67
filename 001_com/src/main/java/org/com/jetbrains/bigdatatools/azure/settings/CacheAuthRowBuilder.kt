/*
 * Adds the auth-cache checkbox to a row and stores its cell on the customizer. It is ticked from
 * the persisted Azure state, not from the connection being edited, then gets a change handler.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.azure.common.auth.persistent.BdtAzureState
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle

internal class CacheAuthRowBuilder(private val customizer: AzureSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(row: Row) {
    customizer.enableCacheAuthField = row.checkBox(AzureMessagesBundle.message("settings.enable.auth.cache"))
      .align(AlignX.FILL)
    customizer.enableCacheAuthField.component.isSelected = BdtAzureState.getInstance().useCache
    customizer.enableCacheAuthField.onChanged(CacheAuthChangedHandler(customizer))
  }
}
