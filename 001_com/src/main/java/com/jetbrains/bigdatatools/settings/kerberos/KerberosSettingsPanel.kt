/*
 * Swing form that edits a KerberosSettings object through the ConfigurableUi cycle. reset copies
 * every settings value into the widgets, isModified compares the widgets with the settings field
 * by field, and apply writes them back and then calls settingsChanged. getComponent builds the
 * layout and syncs the enabled state of the controls. The item listener registered in init keeps
 * every other control disabled while the enable checkbox is cleared. Credentials are stored only
 * when the login or password field holds text.
 */
package com.jetbrains.bigdatatools.settings.kerberos

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPasswordField
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.util.MessagesBundle.message

import java.awt.event.ItemEvent
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class KerberosSettingsPanel : JPanel(), ConfigurableUi<KerberosSettings> {
  /**
   * Master switch: its item listener enables or disables every other control below.
   */
  private val enable = JCheckBox(message("kerberos.settings.checkbox.enable"))

  private val krb5Config = TextFieldWithBrowseButton()
  private val loginConfig = TextFieldWithBrowseButton()
  private val useSubjectCredsOnly = JBCheckBox(message("kerberos.settings.checkbox.subject.credentials"))

  private val login = JTextField()
  /**
   * Read back as a char array through password, so apply can pass it to Credentials without
   * building a String first.
   */
  private val password = JBPasswordField()

  private val krb5Debug = JCheckBox(message("kerberos.settings.checkbox.krb5.debug.logging"))
  private val jgssDebug = JCheckBox(message("kerberos.settings.checkbox.jgss.debug.logging"))

  override fun reset(settings: KerberosSettings) {
    // Changing the selection here fires the item listener from init, so the other controls follow
    // the restored value.
    enable.isSelected = settings.enabled

    krb5Debug.isSelected = settings.krb5Debug
    jgssDebug.isSelected = settings.jgssDebug

    useSubjectCredsOnly.isSelected = settings.useSubjectCredsOnly
    krb5Config.text = settings.krb5Config
    loginConfig.text = settings.loginConfig

    val credentials = settings.credentials
    // With null credentials both fields end up empty, which isModified and apply treat as "no
    // credentials".
    login.text = credentials?.userName
    password.text = credentials?.passwordAsString
  }

  private fun toggleEnabledState(enabled: Boolean) {
    krb5Config.isEnabled = enabled
    loginConfig.isEnabled = enabled
    useSubjectCredsOnly.isEnabled = enabled

    login.isEnabled = enabled
    password.isEnabled = enabled

    krb5Debug.isEnabled = enabled
    jgssDebug.isEnabled = enabled
  }

  /**
   * Treats null credentials and two empty fields as equal, matching apply, which stores null in
   * that case. For example, if credentials are null and login is "svc", the result is true.
   */
  private fun isCredentialsModified(settings: KerberosSettings): Boolean {
    val credentials = settings.credentials

    if (credentials == null && login.text.isNotEmpty())
      return true
    if (credentials == null && password.password.isNotEmpty())
      return true
    if (credentials != null && credentials.userName != login.text)
      return true
    // Compares as Strings, so a password with the same characters counts as unmodified.
    if (credentials != null && credentials.passwordAsString != String(password.password))
      return true

    return false
  }

  override fun isModified(settings: KerberosSettings): Boolean {
    return settings.enabled != enable.isSelected ||
           krb5Debug.isSelected != settings.krb5Debug ||
           jgssDebug.isSelected != settings.jgssDebug ||
           useSubjectCredsOnly.isSelected != settings.useSubjectCredsOnly ||
           krb5Config.text != settings.krb5Config ||
           loginConfig.text != settings.loginConfig ||

           isCredentialsModified(settings)
  }

  override fun apply(settings: KerberosSettings) {
    settings.enabled = enable.isSelected
    settings.krb5Debug = krb5Debug.isSelected
    settings.jgssDebug = jgssDebug.isSelected
    settings.useSubjectCredsOnly = useSubjectCredsOnly.isSelected
    settings.krb5Config = krb5Config.text
    settings.loginConfig = loginConfig.text

    // Both fields empty means the credentials are cleared rather than stored as an empty pair. If
    // only one field is filled, for example login "svc" with no password, a Credentials object
    // with an empty password is saved.
    if (login.text.isEmpty() && password.password.isEmpty()) {
      settings.credentials = null
      // settingsChanged runs on both branches, so a cleared login is reported the same way as a
      // stored one.
      settings.settingsChanged()
      return
    }

    settings.credentials = Credentials(login.text, password.password)

    settings.settingsChanged()
  }

  override fun getComponent(): JComponent {
    // The item listener fires only on a change, so the initial enabled state has to be applied
    // here by hand.
    toggleEnabledState(enable.isSelected)

    val krb5ConfigTooltip = message("kerberos.settings.krb5.config.tooltip")
    // The chooser description gets a one-line version of the tooltip, while the field and its
    // label keep the original text with its line breaks.
    val krb5ConfigTooltipWithoutBr = krb5ConfigTooltip.replace("<br>", " ")
    krb5Config.addBrowseFolderListener(
      message("kerberos.settings.krb5.config"),
      krb5ConfigTooltipWithoutBr,
      null,
      FileChooserDescriptorFactory.createSingleFileDescriptor()
    )
    krb5Config.textField.toolTipText = krb5ConfigTooltip

    val loginConfigTooltip = message("kerberos.settings.login.config.tooltip")
    val loginConfigTooltipWithoutBr = loginConfigTooltip.replace("<br>", " ")
    loginConfig.addBrowseFolderListener(
      message("kerberos.settings.login.config"),
      loginConfigTooltipWithoutBr,
      null,
      FileChooserDescriptorFactory.createSingleFileDescriptor()
    )
    loginConfig.textField.toolTipText = loginConfigTooltip

    val debugTooltip = message("kerberos.settings.debug.tooltip")
    krb5Debug.toolTipText = debugTooltip
    jgssDebug.toolTipText = debugTooltip

    val krb5Label = JLabel(message("kerberos.settings.krb5.config.label"))
    krb5Label.toolTipText = krb5ConfigTooltip

    val loginLabel = JLabel(message("kerberos.settings.login.config.label"))
    loginLabel.toolTipText = loginConfigTooltip

    // A nested panel keeps the login and password rows together as a single block in the outer
    // layout.
    val loginPasswordPanel = MigPanel()
    loginPasswordPanel.row(JLabel(message("kerberos.settings.login.label")), login)
    loginPasswordPanel.row(JLabel(message("kerberos.settings.password.label")), password)

    val panel = MigPanel()
    panel.add(enable, UiUtil.spanXWrap)
    panel.spacing()

    panel.row(krb5Label, krb5Config)
    panel.row(loginLabel, loginConfig)
    panel.spacing()

    panel.add(useSubjectCredsOnly, UiUtil.spanXWrap)
    panel.spacing()

    panel.block(loginPasswordPanel)
    panel.spacing()

    panel.add(krb5Debug, UiUtil.spanXWrap)
    panel.add(jgssDebug, UiUtil.spanXWrap)

    return panel
  }

  init {
    // Only the SELECTED state enables the controls; a DESELECTED event disables all of them.
    enable.addItemListener { toggleEnabledState(it.stateChange == ItemEvent.SELECTED) }
  }
}
