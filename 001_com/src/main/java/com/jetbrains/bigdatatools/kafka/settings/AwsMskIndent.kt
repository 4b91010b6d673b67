/*
 * Builder callback that fills the given indented panel with the AWS MSK setting rows held by the
 * broker settings.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.Panel

class AwsMskIndent(private val settings: KafkaBrokerSettings) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    settings.awsMskSettings.getComponentRows(indent)
  }
}
