/*
 * Adds four labelled rows to a UI DSL panel, in the order key, value, header key and header value
 * filters. Each row is filled by the matching row builder, which wraps one of the panel's filter
 * fields, and each label comes from the message bundle.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

import kotlin.Unit

internal class FilterPanelBuilder(private val panel: KafkaConsumerPanel) : (Panel) -> Unit {
  override fun invoke(panelBuilder: Panel) {
    panelBuilder.row(KafkaMessagesBundle.message("label.filter.key"), FilterKeyRowBuilder(panel))
    panelBuilder.row(KafkaMessagesBundle.message("label.filter.value"), FilterValueRowBuilder(panel))
    panelBuilder.row(KafkaMessagesBundle.message("label.filter.head.key"), FilterHeadKeyRowBuilder(panel))
    panelBuilder.row(KafkaMessagesBundle.message("label.filter.head.value"), FilterHeadValueRowBuilder(panel))
  }
}
