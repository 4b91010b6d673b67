package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

/**
 * The AWS MSK IAM login of the SASL rows: the AWS profile whose credentials sign the login (the default credentials
 * chain when empty). [KafkaBrokerSettings] writes it into the properties of the login library (aws-msk-iam-auth).
 */
class AwsMskSettings(private val settings: KafkaBrokerSettings) {
  lateinit var profile: Cell<JBTextField>

  fun getComponentRows(panel: Panel) {
    panel.row(KafkaMessagesBundle.message("kafka.aws.msk.profile")) {
      profile = textField().align(AlignX.FILL).onChanged { settings.updatePropertiesField() }
    }
  }
}
