/*
 * Builds the SASL part of the broker settings form: a mechanism row first, then Kerberos, AWS MSK
 * and username/password groups. Each indent group and each credential field is stored on the
 * shared settings object, and every credential edit re-runs updatePropertiesField.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class ImplicitSaslSettingsPanel(private val settings: KafkaBrokerSettings) : StatefulPanel {
  override fun Panel.render() {
    row(KafkaMessagesBundle.message("kafka.sasl.mechanism")) {
      SaslRow(settings)(this)
    }
    // These group handles are set on settings only once render runs, so code reading them must run
    // after it.
    settings.saslKerberosGroup = indent {
      KerberosIndent(settings)(this)
    }

    settings.saslAwsMskGroup = indent {
      AwsMskIndent(settings)(this)
    }

    settings.saslCredentialsGroup = indent {
      row(KafkaMessagesBundle.message("kafka.username")) {
        settings.saslUsername = textField().align(AlignX.FILL).onChanged { settings.updatePropertiesField() }
      }
      row(KafkaMessagesBundle.message("kafka.password")) {
        settings.saslPassword = passwordField().align(AlignX.FILL).onChanged { settings.updatePropertiesField() }
      }
    }
  }
}
