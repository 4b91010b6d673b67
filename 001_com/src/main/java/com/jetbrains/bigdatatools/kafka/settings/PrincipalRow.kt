/*
 * Adds a principal text field that spans the row width, triggers a properties update on change,
 * and is stored on the settings.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

internal class PrincipalRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val principalTextField = row.textField()
      .align(AlignX.FILL)
      .onChanged(PrincipalChangedListener(settings))

    settings.saslPrincipal = principalTextField
  }
}
