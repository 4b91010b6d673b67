/*
 * Dialog with the JAAS file row and a link to the JAAS generation dialog; Cancel writes back the
 * JAAS path that was set when the dialog opened.
 */
package com.jetbrains.bigdatatools.common.settings.kerberos

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.settings.kerberos.KerberosUiFactory.jaasRow
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.JComponent

class KerberosSettingsDialog(private val project: Project?) : DialogWrapper(project, true) {
  /**
   * Declared above the init block, so it is read before init() builds the panel.
   */
  private val initialJaasPath = BdtKerberosManager.getInstance().jaasPath

  init {
    title = MessagesBundle.message("kerberos.settings.dialog.title")
    init()
  }

  override fun createCenterPanel(): JComponent = panel {
    jaasRow(project, disposable)
    row {
      link(MessagesBundle.message("kerberos.generate.link.title")) { KerberosUiFactory.showGenerateJaasDialog(project) }
    }
  }

  override fun doCancelAction() {
    BdtKerberosManager.getInstance().jaasPath = initialJaasPath
    super.doCancelAction()
  }
}
