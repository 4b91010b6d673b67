/*
 * On each principal edit, asks the settings to update the properties field.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.components.JBTextField

internal class PrincipalChangedListener(private val settings: KafkaBrokerSettings) : (JBTextField) -> Unit {
  override fun invoke(textField: JBTextField) {
    settings.updatePropertiesField()
  }
}
