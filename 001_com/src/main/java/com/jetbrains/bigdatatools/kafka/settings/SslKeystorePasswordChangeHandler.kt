/*
 * Function object that re-runs updatePropertiesField on settings and ignores the password field
 * passed in.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.components.JBPasswordField

class SslKeystorePasswordChangeHandler(private val settings: KafkaBrokerSettings) : (JBPasswordField) -> Unit {
  override fun invoke(field: JBPasswordField) {
    settings.updatePropertiesField()
  }
}
