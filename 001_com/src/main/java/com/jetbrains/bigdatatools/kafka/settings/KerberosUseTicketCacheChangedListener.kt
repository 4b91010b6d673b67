/*
 * When the ticket cache checkbox is toggled, first refreshes the visibility of the additional
 * Kerberos group, then asks the settings to update the properties field.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.components.JBCheckBox

internal class KerberosUseTicketCacheChangedListener(private val settings: KafkaBrokerSettings) : (JBCheckBox) -> Unit {
  override fun invoke(checkBox: JBCheckBox) {
    settings.updateVisibilityOfAdditionalKerberos()
    settings.updatePropertiesField()
  }
}
