/*
 * Handles an IDE action event by clearing the panel's output model; the event itself is not read.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.actionSystem.AnActionEvent

import kotlin.Unit

internal class ClearButtonAction(private val panel: KafkaConsumerPanel) : (AnActionEvent) -> Unit {
  override fun invoke(event: AnActionEvent) {
    panel.outputModel.clear()
  }
}
