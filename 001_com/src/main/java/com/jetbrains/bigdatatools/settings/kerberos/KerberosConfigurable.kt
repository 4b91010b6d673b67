/*
 * Defines the Kerberos settings page by pairing KerberosSettingsPanel with the application-wide
 * KerberosSettings instance.
 */
package com.jetbrains.bigdatatools.settings.kerberos

import com.intellij.openapi.options.ConfigurableBase

class KerberosConfigurable : ConfigurableBase<KerberosSettingsPanel, KerberosSettings>(
    "KerberosSettings",
    "Kerberos settings",
    "big.data.tools.connections") {
    /**
     * Lazy, so createUi builds the panel on the first call and returns the same instance
     * afterwards.
     */
    val ui by lazy { KerberosSettingsPanel() }

    override fun getSettings(): KerberosSettings = KerberosSettings.getInstance()
    override fun createUi(): KerberosSettingsPanel = ui
}
