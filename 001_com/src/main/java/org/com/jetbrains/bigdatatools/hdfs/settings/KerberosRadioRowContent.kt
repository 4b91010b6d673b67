/*
 * Adds 'none' and 'Kerberos' radio buttons to a row, with values false and true.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Row

import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

internal class KerberosRadioRowContent(private val customizer: HdfsJavaSettingsCustomizer) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // Only this button gets a listener, and its selected state drives kerberosEnabled.
    row.radioButton(HdfsMessagesBundle.message("settings.kerberos.auth.none"), false)
      .onChanged(KerberosRadioChangedListener(customizer))
    row.radioButton(HdfsMessagesBundle.message("settings.kerberos.auth.kerberos"), true)
  }
}
