/*
 * Builds the settings form for an Azure connection: a main panel with name, endpoint, container,
 * root path and an authentication-type combo box, with a nested panel of credential fields below
 * it. Each field is bound to a property or key of the given AzureConnectionData, and most are
 * wrapped with a validator from the companion object. The init block and a combo-box listener both
 * call updateState, which hides every credential field and then shows only those the chosen method
 * needs. Properties and init run in textual order, so every field exists before init first calls
 * updateState.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.settings.defaultui.withValidator
import com.jetbrains.bigdatatools.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.ui.EmptyCell
import com.jetbrains.bigdatatools.ui.MigPanel
import com.squareup.okhttp.HttpUrl
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureAuthentication
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.util.Base64

class AzureSettingsCustomizer(connectionData: AzureConnectionData, uiDisposable: Disposable) : SettingsPanelCustomizer<AzureConnectionData>() {
  /**
   * Returns all ten fields, including basicPass, even though Basic auth cannot be picked in the
   * combo box; the on-screen order comes from getDefaultComponent, not from this list.
   */
  override fun getDefaultFields(conn: AzureConnectionData): List<WrappedComponent<in AzureConnectionData>> = listOf(nameField, endpoint, container, rootPath, authTypeChooser,
                                                                    username, key, connectionString, sasToken, basicPass)
  override fun getDefaultComponent(fields: List<WrappedComponent<in AzureConnectionData>>, conn: AzureConnectionData): MigPanel {
    val panel = MigPanel().apply {
      // The !! requires each of these fields to supply a label component; a field without one
      // would throw a NullPointerException while the panel is built.
      row(nameField.labelComponent!!, nameField.component)
      row(endpoint.labelComponent!!, endpoint.component)
      row(container.labelComponent!!, container.component)
      row(rootPath.labelComponent!!, rootPath.component)
      shortRow(HdfsMessagesBundle.message("azure.auth.type"), authTypeChooser.component)
    }

    // All five credential fields sit in one sub-panel, so updateState can hide the unused rows
    // while the main rows stay fixed; the EmptyCell keeps the sub-panel aligned with the field
    // column.
    val authPanel = MigPanel().apply {
      row(username.labelComponent!!, username.component)
      row(key.labelComponent!!, key.component)
      row(connectionString.labelComponent!!, connectionString.component)
      row(sasToken.labelComponent!!, sasToken.component)
      row(basicPass.labelComponent!!, basicPass.component)
    }

    panel.row(EmptyCell(), authPanel)
    return panel
  }

  private val nameField = withValidator(StringNamedField(AzureConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData),
                                        uiDisposable, nonBlankValidator)

  // Basic auth is not offered as a choice in the combo box
  private val authTypeChooser = ComboBoxField(AzureConnectionData::activeAuthenticationType, HdfsSettingsConst.AZURE_AUTH_TYPE,
                                              connectionData,
                                              AzureAuthentication.values().map { it.text }.filterNot { it == AzureAuthentication.BASIC_AUTH.text }.toTypedArray<String>())
  /**
   * A non-blank endpoint must also parse as an http or https URL, or endpointValidator reports it.
   */
  private val endpoint = withValidator(StringNamedField(AzureConnectionData::endpoint, HdfsSettingsConst.AZURE_ENDPOINT_KEY, connectionData),
                                       uiDisposable, endpointValidator)
  private val container = withValidator(StringNamedField(AzureConnectionData::container, HdfsSettingsConst.AZURE_CONTAINER_KEY, connectionData),
                                        uiDisposable, nonBlankValidator)
  /**
   * rootPath is the only main-panel field without a validator, so a blank base directory is
   * accepted.
   */
  private val rootPath = StringNamedField(AzureConnectionData::baseDir, CommonSettingsKeys.ROOT_PATH_KEY, connectionData)
  private val username = withValidator(
    UsernameNamedField(HdfsSettingsConst.AZURE_USERNAME_KEY, connectionData, "azure_username"),
    uiDisposable, nonBlankValidator)
  private val key = withValidator(
    UsernameNamedField(HdfsSettingsConst.AZURE_USER_KEY_KEY, connectionData, "azure_key"), uiDisposable, keyValidator)
  private val connectionString = withValidator(
    UsernameNamedField(HdfsSettingsConst.AZURE_CONN_STRING_KEY, connectionData, "azure_connection_string"),
    uiDisposable, nonBlankValidator)
  private val sasToken = withValidator(
    UsernameNamedField(HdfsSettingsConst.AZURE_SAS_TOKEN_KEY, connectionData, "azure_sas_token"),
    uiDisposable, nonBlankValidator)
  /**
   * basicPass is the only credential field without a validator.
   */
  private val basicPass = PasswordNamedField(HdfsSettingsConst.AZURE_PASSWORD_KEY, connectionData, "azure_basic_auth")


  companion object {
    // Returns null for a valid key. A blank key fails first; anything else must decode with the
    // basic Base64 decoder. For example, "@@@@" contains characters outside the alphabet and is
    // rejected, while unpadded "abc" decodes and passes.
    private val keyValidator: (String) -> String? = { it: String ->
      when {
        it.isBlank() -> "Key should not be blank"
        else -> try {
          Base64.getDecoder().decode(it)
          null
        }
        catch (e: IllegalArgumentException) {
          "Invalid base64 string provided as key"
        }
      }
    }

    val endpointValidator: (String) -> String? = {
      when {
        it.isBlank() -> "Endpoint should not be empty"
        HttpUrl.parse(it) == null -> "Invalid Azure endpoint url"
        else -> null
      }
    }

    val nonBlankValidator: (String) -> String? = { input ->
      if (input.isBlank()) "Should not be empty"
      else null
    }
  }

  init {
    updateState(AzureAuthentication.authByText(connectionData.activeAuthenticationType))
    // Swing fires a DESELECTED event for the old item and then a SELECTED event for the new one.
    // Each event calls updateState, so the last call, for the new item, sets the final visibility.
    authTypeChooser.comboBox.addItemListener { updateState(AzureAuthentication.authByText(it.item.toString())) }
  }


  private fun updateState(currentAuthMethod: AzureAuthentication) {
    // Hiding everything first stops fields from the previous method staying visible next to the
    // new ones.
    resetView()
    when (currentAuthMethod) {
      // This branch runs only when the stored activeAuthenticationType names Basic auth, since the
      // combo box never offers it.
      AzureAuthentication.BASIC_AUTH -> {
        username.setVisible(true)
        basicPass.setVisible(true)
      }
      AzureAuthentication.SAS_TOKEN -> {
        sasToken.setVisible(true)
      }
      AzureAuthentication.CONNECTION_STRING -> {
        connectionString.setVisible(true)
      }
      AzureAuthentication.USERNAME_AND_KEY -> {
        username.setVisible(true)
        key.setVisible(true)
      }
    }
  }

  private fun resetView() {
    sequenceOf(username, key, connectionString, sasToken, basicPass).forEach { it.setVisible(false) }
  }
}
