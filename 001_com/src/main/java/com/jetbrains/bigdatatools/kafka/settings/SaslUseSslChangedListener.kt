/*
 * Toggling SSL for SASL only asks the settings to update the properties field.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.components.JBCheckBox

internal class SaslUseSslChangedListener(private val settings: KafkaBrokerSettings) : (JBCheckBox) -> Unit {
  override fun invoke(checkBox: JBCheckBox) {
    settings.updatePropertiesField()
  }
}
