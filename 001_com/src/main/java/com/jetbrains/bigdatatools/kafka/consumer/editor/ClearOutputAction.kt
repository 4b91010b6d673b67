/*
 * Clears the owner's output model when the action fires; the event itself is not used.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.actionSystem.AnActionEvent

internal class ClearOutputAction(private val owner: KafkaConsumerPanel) : (AnActionEvent) -> Unit {
  override fun invoke(event: AnActionEvent) {
    owner.outputModel.clear()
  }
}
