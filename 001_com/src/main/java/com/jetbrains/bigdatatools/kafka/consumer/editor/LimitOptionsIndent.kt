/*
 * Lays out the limit date and offset fields in separate rows, each visible only while its matching
 * block predicate holds.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.Panel

class LimitOptionsIndent(private val panel: KafkaConsumerPanel) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    with(indent) {
      row {
        cell(panel.limitSpecificDate)
      }.visibleIf(panel.limitSpecificDateBlock)
      row {
        cell(panel.limitOffset)
      }.visibleIf(panel.limitOffsetBlock)
    }
  }
}
