/*
 * Reload button callback that refills the JAAS entry field from the customizer and ignores the
 * event.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.openapi.actionSystem.AnActionEvent

internal class ReloadJaasActionListener(private val customizer: HdfsJavaSettingsCustomizer) : (AnActionEvent) -> Unit {
  override fun invoke(p1: AnActionEvent) {
    customizer.updateJaasEntryField()
  }

}
