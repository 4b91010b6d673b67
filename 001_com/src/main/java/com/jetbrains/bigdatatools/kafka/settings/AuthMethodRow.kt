/*
 * Fills a UI DSL row with a localized label and then the settings' auth method component,
 * stretched to take the row's spare width.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

internal class AuthMethodRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.label(KafkaMessagesBundle.message("kafka.auth.method.label"))
    row.cell(settings.authMethod.component).resizableColumn()
  }
}
