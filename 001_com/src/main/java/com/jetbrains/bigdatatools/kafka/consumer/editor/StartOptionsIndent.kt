/*
 * Lays out the start date, offset and consumer group fields in three rows, each shown only while
 * its own block predicate holds.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.Panel

class StartOptionsIndent(private val panel: KafkaConsumerPanel) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    with(indent) {
      row { cell(panel.startSpecificDate) }.visibleIf(panel.startSpecificDateBlock)
      row { cell(panel.startOffset) }.visibleIf(panel.startOffsetBlock)
      row { cell(panel.startConsumerGroup) }.visibleIf(panel.startConsumerGroupBlock)
    }
  }
}
