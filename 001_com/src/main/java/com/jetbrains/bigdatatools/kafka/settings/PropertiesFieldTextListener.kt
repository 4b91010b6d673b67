/*
 * Text change callback that only forwards to the settings' properties field update and ignores
 * which field fired it.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.components.JBTextField

internal class PropertiesFieldTextListener(private val settings: KafkaBrokerSettings) : (JBTextField) -> Unit {
  override fun invoke(textField: JBTextField) {
    settings.updatePropertiesField()
  }
}
