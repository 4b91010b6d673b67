/*
 * Adds the Kerberos authentication row to a buttons group, and KerberosRadioRowContent fills it
 * with the none and Kerberos radio buttons.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel

import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

internal class KerberosButtonsGroupContent(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(buttonsGroup: Panel) {
    buttonsGroup.row(HdfsMessagesBundle.message("settings.kerberos.auth"), KerberosRadioRowContent(customizer))
  }
}
