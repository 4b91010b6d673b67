/*
 * Fills an indented panel with two unlabeled rows: the value strategy selector first, then the
 * value subject selector.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.dsl.builder.Panel

internal class ValueIndentPanel(private val editor: KafkaProducerEditor) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    indent.row(null, ValueStrategyRow(editor))
    indent.row(null, ValueSubjectRow(editor))
  }
}
