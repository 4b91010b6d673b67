package org.com.jetbrains.bigdatatools.azure.settings

import com.intellij.ui.components.JBCheckBox
import com.jetbrains.bigdatatools.azure.common.auth.persistent.BdtAzureState

/**
 * Keeps the "cache sign-in" choice of the settings page in the stored Azure state.
 */
internal class CacheAuthChangedHandler(private val customizer: AzureSettingsCustomizer) : (JBCheckBox) -> Unit {
  override fun invoke(checkBox: JBCheckBox) {
    BdtAzureState.getInstance().useCache = checkBox.isSelected
  }
}
