package org.com.jetbrains.bigdatatools.azure.settings

import com.jetbrains.bigdatatools.azure.common.auth.models.AzureAuthentication
import javax.swing.SwingUtilities

/**
 * Each call queues one refresh. The chooser value is read when the queued task runs, not at call
 * time.
 */
internal class AccountUpdater(private val customizer: AzureSettingsCustomizer) : () -> Unit {
  override fun invoke() {
    // Deferred to the EDT so the form is refreshed for the currently selected auth type
    SwingUtilities.invokeLater { customizer.updateState(AzureAuthentication.findById(customizer.authTypeChooser.value)) }
  }
}
