/*
 * Action callback that opens the dialog for generating a JAAS entry in the customizer's project
 * and passes its result on to the entry field.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.kerberos.KerberosUiFactory

import java.awt.event.ActionEvent

internal class GenerateJaasActionListener(private val customizer: HdfsJavaSettingsCustomizer) : (ActionEvent) -> Unit {
  override fun invoke(p1: ActionEvent) {
    // A null result from the dialog leaves the field untouched.
    KerberosUiFactory.showGenerateJaasDialog(customizer.project)?.let { newJaas ->
      customizer.updateJaasEntryField(newJaas)
    }
  }

}
