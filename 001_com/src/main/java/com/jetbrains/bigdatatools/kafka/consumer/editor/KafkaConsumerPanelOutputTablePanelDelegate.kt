/*
 * Wraps the output table in a borderless scroll pane placed in the center of a BorderLayout panel.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ide.util.PropertiesComponent
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.ui.setSouthComponent
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JPanel

internal class KafkaConsumerPanelOutputTablePanelDelegate(private val kafkaPanel: KafkaConsumerPanel) : () -> JPanel {
  override fun invoke(): JPanel {
    val panel = JPanel(BorderLayout())
    val pane = JBScrollPane(kafkaPanel.outputTable).apply {
      border = BorderFactory.createEmptyBorder()
    }
    panel.add(
      pane,
      BorderLayout.CENTER
    )
    // The stats component goes below the table only when this application-level property is true,
    // with false as the default; it is read once, when the panel is created.
    if (PropertiesComponent.getInstance().getBoolean("com.jetbrains.bigdatatools.kafka.consumer.table.stats.show", false)) {
      panel.setSouthComponent(kafkaPanel.outputTableStatus.component)
    }
    return panel
  }
}
