package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Row

import javax.swing.JComponent

class ConfSourceRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.label(settings.confSource.labelComponent.text)
    // Copies the label text once; the cast throws unless component is a JComponent.
    row.cell(settings.confSource.component as JComponent)
  }
}
