package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row

import javax.swing.JComponent

class PropertiesSourceRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.label(settings.propertiesSource.labelComponent.text)
    // Copies the label text once; the cast throws unless component is a JComponent.
    row.cell(settings.propertiesSource.component as JComponent)
  }
}
