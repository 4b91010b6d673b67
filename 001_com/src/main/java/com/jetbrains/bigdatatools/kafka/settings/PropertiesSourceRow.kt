/*
 * Row builder that places the properties-source control in a row, after a label showing that
 * control's label text.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row

class PropertiesSourceRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.label(settings.propertiesSource.labelComponent.text)
    // Copies the label text once.
    row.cell(settings.propertiesSource.component)
  }
}
