/*
 * Builds the settings form for an SFTP connection. Each SftpConnectionData property (name, SSH
 * config, root path, sudo and custom-command options) is wrapped in a field bound to the
 * connection data, and non-empty validators are tied to uiDisposable. getDefaultComponent lays the
 * fields out and attaches change listeners to the three checkboxes. Each listener calls
 * updateVisibility, which shows or hides the dependent sub-panels and revalidates the custom
 * command. setDetectedSftpCommand pushes a detected command into the display component and into
 * the command field's placeholder.
 */
package com.jetbrains.bigdatatools.sftp.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.buildValidator
import com.jetbrains.bigdatatools.common.settings.registerValidator
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.sftp.settings.fields.DetectedPathWrappedComponent
import com.jetbrains.bigdatatools.sftp.settings.fields.SshConfigWrappedComponent
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle

/**
 * The connection data given here is the object every field below reads from and writes to.
 */
class SftpSettingsCustomizer(project: Project, connectionData: SftpConnectionData, uiDisposable: Disposable) :
  SettingsPanelCustomizer<SftpConnectionData>() {
  /**
   * Edits ConnectionData.name and reports an error while it is empty; the validator lives as long
   * as uiDisposable.
   */
  private val nameField: WrappedTextComponent<ConnectionData, String> =
    StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable)

  private val sshComponent = SshConfigWrappedComponent(ModificationKey(SftpMessagesBundle.message("settings.fields.ssh")),
                                                       connectionData, project, uiDisposable)

  /**
   * Bound to homePath and also required to be non-empty.
   */
  private val rootPathComponent: WrappedTextComponent<SftpConnectionData, String> =
    StringNamedField(SftpConnectionData::homePath, ModificationKey(SftpMessagesBundle.message("settings.root.path.label")),
                     connectionData).withNotEmptyValidator(uiDisposable)

  private val useSudo = CheckBoxField<SftpConnectionData>(SftpConnectionData::useSudo,
                                                          ModificationKey(SftpMessagesBundle.message("settings.sftp.command.sudo.enable")),
                                                          connectionData)


  private val suggestSudo = CheckBoxField<SftpConnectionData>(SftpConnectionData::suggestSudo,
                                                              ModificationKey(SftpMessagesBundle.message(
                                                                "settings.sftp.command.sudo.suggest")),
                                                              connectionData)

  private val useSshPasswordForSudo = CheckBoxField<SftpConnectionData>(SftpConnectionData::useSshPasswordForSudo,
                                                                        ModificationKey(SftpMessagesBundle.message(
                                                                          "settings.sftp.command.sudo.password.reuse")),
                                                                        connectionData)

  private val useCustomSftpCommand = CheckBoxField<SftpConnectionData>(SftpConnectionData::useCustomCommands,
                                                                       ModificationKey(SftpMessagesBundle.message(
                                                                         "settings.sftp.command.enable")),
                                                                       connectionData)

  private val sftpCommand = StringNamedField(SftpConnectionData::customSftpCommand,
                                             ModificationKey(SftpMessagesBundle.message("settings.sftp.command")),
                                             connectionData)

  // The custom SFTP command must not be blank when custom commands are enabled without sudo
  private val sftpCommandValidator = buildValidator(sftpCommand.textComponent, { sftpCommand.textComponent.text })
  { text ->
    when {
      // Example: sudo off, custom commands on and the text "  " gives the error message; with sudo
      // on, the result is always null.
      !useSudo.value && useCustomSftpCommand.value && text.isBlank() -> {
        MessagesBundle.message("validator.notEmptyNamed", SftpMessagesBundle.message("settings.sftp.command"))
      }
      else -> null
    }
  }.let { registerValidator(uiDisposable, it, sftpCommand.textComponent) }


  private val sudoCommand = StringNamedField(SftpConnectionData::customSudoCommand,
                                             ModificationKey(SftpMessagesBundle.message("settings.sftp.command.sudo")),
                                             connectionData).withNotEmptyValidator(uiDisposable)

  /**
   * Holds only the suggestion checkbox, so it can be hidden as one unit when sudo is already
   * enabled.
   */
  private val sudoOptionsPanel = MigPanel().apply {
    block(suggestSudo.component)
  }

  /**
   * Because sudoCommand and useSshPasswordForSudo sit in this panel, they can only appear while
   * custom commands are enabled, whatever their own visibility flags say.
   */
  private val customCommandsPanel = MigPanel().apply {
    row(sftpCommand)
    row(sudoCommand)
    block(useSshPasswordForSudo.component)
  }

  fun setDetectedSftpCommand(@NlsSafe value: String) {
    // A blank value shows the undefined-path message rather than an empty label, while the
    // placeholder still gets the raw value, so it stays empty.
    detectedSftpCommand.detectedSftpCommand.text = value.ifBlank { SftpMessagesBundle.message("settings.undefined.path") }
    sftpCommand.emptyText = value
  }

  private val detectedSftpCommand = DetectedPathWrappedComponent(ModificationKey(SftpMessagesBundle.message(
    "settings.sftp.command.detected")), connectionData)


  /**
   * Example: with sudo on and custom commands off, the custom and suggestion panels are hidden and
   * only the detected command is shown.
   */
  private fun updateVisibility() {
    customCommandsPanel.isVisible = useCustomSftpCommand.value
    sudoOptionsPanel.isVisible = !useSudo.value
    detectedSftpCommand.isVisible = useSudo.value && !useCustomSftpCommand.value
    // The sudo command is needed both when sudo is forced and when it is only suggested.
    sudoCommand.isVisible = useSudo.value || suggestSudo.value
    useSshPasswordForSudo.isVisible = useSudo.value || suggestSudo.value
    suggestSudo.isVisible = !useSudo.value
    // In these states the command rule cannot fail, so revalidating removes any error message left
    // from an earlier state.
    if (useSudo.value || !useCustomSftpCommand.value)
      sftpCommandValidator.revalidate()
    // Without sudo there is no detected command, so the label falls back to the undefined message
    // and the placeholder is cleared.
    if (!useSudo.value)
      setDetectedSftpCommand("")
  }

  /**
   * Lists every wrapped field, including those placed inside the nested sub-panels, not only the
   * ones added as top-level rows.
   */
  override fun getDefaultFields(): List<WrappedComponent<in SftpConnectionData>> =
             listOf(nameField,
                   sshComponent,
                   rootPathComponent,
                   useCustomSftpCommand,
                   sftpCommand,
                   useSudo,
                   suggestSudo,
                   useSshPasswordForSudo,
                   sudoCommand,
                   detectedSftpCommand)

  override fun getDefaultComponent(fields: List<WrappedComponent<in SftpConnectionData>>, conn: SftpConnectionData): MigPanel {
    return MigPanel().apply {
      row(nameField)
      row(sshComponent)
      row(rootPathComponent)

      // Runs once before the listeners are attached, so the initial layout matches the values
      // loaded from the connection data.
      updateVisibility()
      useCustomSftpCommand.component.addChangeListener { updateVisibility() }
      useSudo.component.addChangeListener { updateVisibility() }
      suggestSudo.component.addChangeListener { updateVisibility() }

      // Each dependent sub-panel is placed directly under the checkbox that controls it and
      // indented by a scaled 8-pixel gap.
      block(MigPanel().apply {
        add(useSudo.component, UiUtil.wrap)
        add(sudoOptionsPanel, "gapx ${JBUI.scale(8)}, pushx, growx, wrap")
        add(useCustomSftpCommand.component, UiUtil.wrap)
        add(detectedSftpCommand.component, "gapx ${JBUI.scale(8)}, pushx, growx, wrap")
        add(customCommandsPanel, "gapx ${JBUI.scale(8)}, pushx, growx, wrap")
      })
    }
  }
}
