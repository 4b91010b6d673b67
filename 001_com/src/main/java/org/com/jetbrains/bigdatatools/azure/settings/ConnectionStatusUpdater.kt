/*
 * Zero-argument callback that passes the auth status captured at construction to the customizer's
 * connection status label.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import com.jetbrains.bigdatatools.common.connection.AuthStatusInfo

internal class ConnectionStatusUpdater(private val customizer: AzureSettingsCustomizer,
                                       private val status: AuthStatusInfo) : () -> Unit {
  override fun invoke() {
    customizer.updateConnectionStatusLabelForAccount(status)
  }

}
