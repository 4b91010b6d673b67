/*
 * Adds the shared JAAS file row, which refreshes the entry field when the file changes, and then
 * the JAAS entry row beneath it.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.bigdatatools.common.settings.kerberos.KerberosUiFactory

internal class JaasPanel(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(p: Panel) {
    // The with block brings jaasRow into scope.
    with(KerberosUiFactory) {
      p.jaasRow(customizer.project, customizer.uiDisposable, ReloadJaasFieldListener(customizer))
    }
    p.row(init = JaasEntryRow(customizer))
  }

}
