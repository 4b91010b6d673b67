/*
 * Lets the user pick an SSH configuration for an SFTP connection and stores that configuration's
 * id. The combo box lists application-level or project-level configurations, depending on whether
 * the connection is per project. It is preselected with the configuration matching the stored id
 * and validated so that an empty selection shows an error. value is the selected configuration's
 * id, or an empty string when none is selected, and apply and isModified compare it with the
 * connection's sshId.
 */
package com.jetbrains.bigdatatools.sftp.settings.fields

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.fields.WrappedNamedComponent
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.sftp.settings.SftpConnectionData
import java.util.function.Supplier

class SshConfigWrappedComponent(key: ModificationKey,
                                initialConnectionData: SftpConnectionData,
                                val project: Project,
                                disposable: Disposable) : WrappedNamedComponent<SftpConnectionData>(key) {
  /**
   * A per-project connection sees project configurations, and any other connection sees
   * application-wide ones.
   */
  private val sshVisibility: SshConfigVisibility = if (!initialConnectionData.isPerProject) SshConfigVisibility.App else SshConfigVisibility.Project
  /**
   * Kotlin runs this initializer before the init block below, so the combo box is already loaded
   * when the stored configuration is selected.
   */
  private val sshComboBox: SshConfigComboBox = SshConfigComboBox(project, disposable, sshVisibility).apply {
    reload()
    setTextFieldPreferredWidth(15)
  }

  override val value: String
    get() = sshComboBox.selectedSshConfig?.id ?: ""

  override val component: SshConfigComboBox
    get() = sshComboBox

  override fun apply(conn: SftpConnectionData) {
    conn.sshId = value
  }

  override fun isModified(conn: SftpConnectionData): Boolean {
    return conn.sshId != value
  }

  init {
    // If no configuration has the stored id, nothing is selected, and the validator flags the
    // empty selection at once.
    val config = SshConfigManager.getInstance(project).findConfigById(initialConnectionData.sshId)
    if (config != null) {
      sshComboBox.select(config)
    }
    installValidatorOnCurrentSshComboBox()
  }

  private fun installValidatorOnCurrentSshComboBox() {
    val sshConfigValidatorSupplier = Supplier<ValidationInfo?> {
      if (sshComboBox.selectedSshConfig == null)
        ValidationInfo(MessagesBundle.message("settings.validator.ssh.config.not.selected"), sshComboBox.comboBox)
      else
        null
    }

    // One supplier serves both change and focus-loss validation. The validator is installed on the
    // inner combo box, which is where the error is shown.
    val sshComboBoxValidator = ComponentValidator(sshComboBox)
      .withValidator(sshConfigValidatorSupplier)
      .withFocusValidator(sshConfigValidatorSupplier)
      .installOn(sshComboBox.comboBox)

    // Validates once at creation so a missing selection is visible immediately. The listener then
    // re-checks after every selection change.
    sshComboBoxValidator.revalidate()
    sshComboBox.comboBox.addActionListener {
      sshComboBoxValidator.revalidate()
    }
  }

  /**
   * Looks the validator up on the inner combo box again instead of keeping a reference. The list
   * is empty if none is installed.
   */
  override val validators: List<ComponentValidator> get() {
    val fields = listOf(sshComboBox.comboBox)
    return fields.mapNotNull { ComponentValidator.getInstance(it)?.orElse(null) }
  }
}
