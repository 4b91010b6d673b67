/*
 * Holds extra properties as plain text and edits them in a modal dialog. show() loads the text
 * into the single property component. The edited text is written back to properties only when the
 * dialog closes with OK, so Cancel keeps the old value.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import javax.swing.JComponent

/**
 * Extra consumer properties ("name=value" lines) that the next consume run adds to the connection's properties.
 */
class KafkaConsumerSettings {
  private val propertiesComponent = BdtPropertyComponent("")
  var properties: String = ""

  fun show() {
    propertiesComponent.text = properties
    val dialog = object : DialogWrapper(null, true) {
      init {
        title = KafkaMessagesBundle.message("consumer.advanced.settings")
        init()
      }

      override fun createCenterPanel(): JComponent = propertiesComponent
    }
    if (dialog.showAndGet()) properties = propertiesComponent.text
  }
}
