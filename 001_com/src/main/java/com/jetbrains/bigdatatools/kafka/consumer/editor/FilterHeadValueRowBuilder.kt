/*
 * Fills a form row with the panel's header value filter field, stretched horizontally and taking
 * any spare column width.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

import kotlin.Unit

internal class FilterHeadValueRowBuilder(private val panel: KafkaConsumerPanel) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.cell(panel.filterHeadValueField).align(AlignX.FILL).resizableColumn()
  }
}
