/*
 * Supplies the panel's details component after raising its minimum width to at least 250 (180
 * becomes 250, 300 stays 300), keeping its height.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import java.awt.Dimension

import javax.swing.JComponent

import kotlin.math.max

internal class DetailsComponentProvider(private val panel: KafkaConsumerPanel) : () -> JComponent {
  override fun invoke(): JComponent = panel.details.component.also {
    it.minimumSize = Dimension(max(panel.details.component.minimumSize.width, 250), it.minimumSize.height)
  }
}
