/*
 * Builds the SFTP settings form from fields tied to one SftpConnectionData. getDefaultFields hands
 * back those fields in display order. getDefaultComponent lays them out and wires two listeners.
 * The anonymous checkbox toggles whether login and password are enabled, and the auth type combo
 * box chooses which of two row blocks is visible. Each listener runs once right after it is
 * registered, so the initial state matches the loaded values.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.settings.CommonSettingsKeys.ANONYMOUS_KEY
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys.LOGIN_KEY
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys.NAME_KEY
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys.PASS_KEY
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys.ROOT_PATH_KEY
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys.URL_KEY
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.ui.MigBlock
import com.jetbrains.bigdatatools.ui.MigPanel
import org.jetbrains.hdfsplugin.hdfs.settings.SftpConnectionData.AuthTypeWrapper.Companion.KEY_PAIR
import org.jetbrains.hdfsplugin.hdfs.settings.SftpConnectionData.AuthTypeWrapper.Companion.OPEN_SSH
import org.jetbrains.hdfsplugin.hdfs.settings.SftpConnectionData.AuthTypeWrapper.Companion.PASSWORD
import org.jetbrains.hdfsplugin.hdfs.settings.SftpConnectionData.Companion.SFTP_PASSPHRASE_ID
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import javax.swing.JComponent

class SftpSettingsCustomizer(connectionData: SftpConnectionData) : SettingsPanelCustomizer<SftpConnectionData>() {
  /**
   * Fields are created once per customizer, so getDefaultFields and getDefaultComponent work on
   * the same component instances.
   */
  private val nameField = StringNamedField(ConnectionData::name, NAME_KEY, connectionData)
  private val url = StringNamedField(ConnectionData::uri, URL_KEY, connectionData)
  private val rootPath = StringNamedField(SftpConnectionData::rootPath, ROOT_PATH_KEY, connectionData)

  internal val login = UsernameNamedField(LOGIN_KEY, connectionData)
  internal val anonymous = CheckBoxField(ConnectionData::anonymous, ANONYMOUS_KEY, connectionData)
  /**
   * The array fixes the combo box choices and their order; its entries are the shared companion
   * instances that the panel logic compares against.
   */
  internal val authType = ComboBoxField(SftpConnectionData::authType, HdfsSettingsConst.SFTP_AUTH_TYPE, connectionData, arrayOf(PASSWORD, KEY_PAIR, OPEN_SSH))

  internal val password = PasswordNamedField(PASS_KEY, connectionData)
  private val privateKeyPath = BrowseTextField(SftpConnectionData::privateKeyPath, HdfsSettingsConst.SFTP_AUTH_PRIVATE_KEY_PATH, connectionData, "Private key path")
  /**
   * This uses the same SFTP_PASSPHRASE_ID that SftpConnectionData passes for
   * passphraseCredentialAttributes, which keeps the passphrase apart from the login password.
   */
  private val passphrase = PasswordNamedField(HdfsSettingsConst.SFTP_AUTH_PASSPHRASE, connectionData, SFTP_PASSPHRASE_ID)

  /**
   * The conn parameter is ignored; the list matches the order in which getDefaultComponent lays
   * out the rows.
   */
  override fun getDefaultFields(conn: SftpConnectionData): List<WrappedComponent<in SftpConnectionData>> =
    listOf(
      nameField,
      url,
      rootPath,
      login,
      anonymous,
      authType,
      password,
      privateKeyPath,
      passphrase
    )

  override fun getDefaultComponent(fields: List<WrappedComponent<in SftpConnectionData>>, conn: SftpConnectionData): MigPanel {
    return MigPanel().apply {
      // Rows added to these blocks still belong to the panel, but the auth type listener can hide
      // each block as a group.
      val passwordPanel = MigBlock(this)
      val keyPanel = MigBlock(this)

      // Only the enabled state changes; the fields stay visible and keep their values. For
      // example, ticking anonymous disables login and password, and unticking it re-enables both.
      val onAnonymousCheckBoxChanged = {
        login.component.isEnabled = !anonymous.value
        password.component.isEnabled = !anonymous.value
      }

      // The checkbox cannot take keyboard focus.
      anonymous.checkBoxField.isFocusable = false
      anonymous.checkBoxField.addItemListener { onAnonymousCheckBoxChanged() }
      // This first call means a connection loaded with anonymous already set opens with login and
      // password disabled.
      onAnonymousCheckBoxChanged()

      // AuthTypeWrapper has no equals override, so these checks match only the three companion
      // instances; any other value leaves visibility unchanged. OPEN_SSH hides both blocks, so
      // only login remains among the credential fields.
      val onAuthTypeComboBoxChanged = {
        val value = authType.value
        if (value == PASSWORD) {
          passwordPanel.isVisible = true
          keyPanel.isVisible = false
        }
        else if (value == KEY_PAIR) {
          passwordPanel.isVisible = false
          keyPanel.isVisible = true
        }
        else if (value == OPEN_SSH) {
          passwordPanel.isVisible = false
          keyPanel.isVisible = false
        }
      }
      authType.comboBox.addActionListener { onAuthTypeComboBoxChanged() }
      // Sets the initial block visibility from the loaded auth type before the rows below are
      // added.
      onAuthTypeComboBoxChanged()

      row(nameField.labelComponent as JComponent, nameField.component)
      row(url.labelComponent as JComponent, url.component)
      row(rootPath.labelComponent as JComponent, rootPath.component)

      // Login and anonymous sit outside both blocks, so they show for every auth type.
      row(login.labelComponent as JComponent, login.component as JComponent)
      row(anonymous.component as JComponent)
      // This label comes from the message bundle, not from the field's own labelComponent.
      row(HdfsMessagesBundle.message("sftp..auth.type"), authType.component)

      // Visible only while the auth type is PASSWORD.
      passwordPanel.apply {
        row(password.labelComponent as JComponent, password.component)
      }

      // The passphrase sits beside the key path, so both are shown only for KEY_PAIR.
      keyPanel.apply {
        row(privateKeyPath.labelComponent as JComponent, privateKeyPath.component)
        row(passphrase.labelComponent as JComponent, passphrase.component)
      }
    }
  }
}
