/*
 * Empties the editor's output list when run as an action, ignoring the event's contents.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.actionSystem.AnActionEvent

class ClearOutputAction(
  private val editor: KafkaProducerEditor,
) : (AnActionEvent) -> Unit {

  override fun invoke(event: AnActionEvent) {
    editor.outputModel.clear()
  }
}
