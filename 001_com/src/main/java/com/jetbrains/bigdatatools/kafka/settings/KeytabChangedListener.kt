/*
 * Reacts to each edit of the keytab path by asking the settings to update the properties field;
 * the passed field is not read.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.openapi.ui.TextFieldWithBrowseButton

internal class KeytabChangedListener(private val settings: KafkaBrokerSettings) : (TextFieldWithBrowseButton) -> Unit {
  override fun invoke(textField: TextFieldWithBrowseButton) {
    settings.updatePropertiesField()
  }
}
