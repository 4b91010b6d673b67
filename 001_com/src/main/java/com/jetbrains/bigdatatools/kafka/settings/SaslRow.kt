/*
 * Builds the SASL row: a combo box that spans the row width and lists every mechanism by title,
 * followed by a use-SSL checkbox.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.kafka.rfs.KafkaSaslMechanism
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

internal class SaslRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The choices are all enum values in declaration order.
    val saslMechanismComboBox = row.comboBox(KafkaSaslMechanism.values().toList(), CustomListCellRenderer(SaslMechanismTitle))
      .align(AlignX.FILL)
      .onChanged(SaslMechanismChangedListener(settings))
    // Both controls are stored on the settings, and a change to either one triggers updates.
    settings.saslMechanism = saslMechanismComboBox
    val useSslCheckBox = row.checkBox(KafkaMessagesBundle.message("kafka.auth.sasl.use.ssl"))
      .onChanged(SaslUseSslChangedListener(settings))

    // The SSL checkbox serves as the security protocol control.
    settings.saslSecurityProtocol = useSslCheckBox
  }
}
