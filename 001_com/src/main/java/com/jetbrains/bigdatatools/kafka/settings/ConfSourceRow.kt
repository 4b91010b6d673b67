/*
 * Row builder that places the configuration-source control in a row, after a label showing that
 * control's label text.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row

class ConfSourceRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.label(settings.confSource.labelComponent.text)
    // Copies the label text once.
    row.cell(settings.confSource.component)
  }
}
