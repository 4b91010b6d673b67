/*
 * Handles a link click by opening the Kerberos settings dialog modally for the settings' project;
 * the dialog's result is ignored.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.jetbrains.bigdatatools.common.settings.kerberos.KerberosSettingsDialog

import java.awt.event.ActionEvent

internal class KerberosLinkAction(private val settings: KafkaBrokerSettings) : (ActionEvent) -> Unit {
  override fun invoke(event: ActionEvent) {
    KerberosSettingsDialog(settings.project)
      .showAndGet()
  }
}
