/*
 * When the SASL mechanism selection changes, first updates the SASL-related visibility, then asks
 * the settings to update the properties field.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.kafka.rfs.KafkaSaslMechanism

internal class SaslMechanismChangedListener(private val settings: KafkaBrokerSettings) : (ComboBox<KafkaSaslMechanism>) -> Unit {
  override fun invoke(comboBox: ComboBox<KafkaSaslMechanism>) {
    settings.updateVisibilityOfSasl()
    settings.updatePropertiesField()
  }
}
