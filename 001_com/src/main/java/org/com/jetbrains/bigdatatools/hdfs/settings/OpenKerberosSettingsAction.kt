/*
 * Link callback that opens the Kerberos settings dialog for the customizer's project modally; the
 * result of showAndGet is ignored.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.kerberos.KerberosSettingsDialog

import java.awt.event.ActionEvent

internal class OpenKerberosSettingsAction(private val customizer: HdfsJavaSettingsCustomizer) : (ActionEvent) -> Unit {
  override fun invoke(p1: ActionEvent) {
    KerberosSettingsDialog(customizer.project).showAndGet()
  }

}
