/*
 * Supplies the Flink-specific fields that the HttpSettingsCustomizer base class uses for basic
 * auth and proxy settings. Every field is bound to a property or key of the one connectionData
 * instance, so all fields read and write the same object. Validators are registered with
 * uiDisposable, which ties them to the lifetime of the panel. The proxy host check depends on the
 * live selection in the proxy-enable combo box.
 */
package com.jetbrains.bigdatatools.flink.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.monitoring.HttpSettingsCustomizer
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.IntNamedField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.withPortValidator
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.flink.rfs.FlinkConnectionData

class FlinkSettingsCustomizer(
  project: Project,
  connectionData: FlinkConnectionData,
  uiDisposable: Disposable,
) : HttpSettingsCustomizer<FlinkConnectionData>(uiDisposable, project, connectionData) {
  override val enableBasicAuthCheckbox = CheckBoxField(
    FlinkConnectionData::enableBasicAuth, CommonSettingsKeys.ENABLE_BASIC_AUTH_KEY,
    connectionData)

  /**
   * The login and password fields use the same credentials string. An empty login fails
   * validation, and the error names "Basic auth login".
   */
  override val basicAuthLoginField =
    UsernameNamedField(CommonSettingsKeys.BASIC_AUTH_LOGIN_KEY, connectionData, "flink.basic.auth.credentials")
      .withNotEmptyValidator(uiDisposable, "Basic auth login")

  /**
   * No validator is attached, so an empty password passes.
   */
  override val basicAuthPasswordField =
    PasswordNamedField(CommonSettingsKeys.BASIC_AUTH_PASSWORD_KEY, connectionData, "flink.basic.auth.credentials")

  /**
   * Unlike the other fields, this one is a var. Its lambda shows each ProxyEnableType by its
   * title.
   */
  override var proxyEnableComboBox: ComboBoxField<FlinkConnectionData, ProxyEnableType> = ComboBoxField(
    FlinkConnectionData::proxyEnableType, CommonSettingsKeys.PROXY_ENABLE_TYPE_KEY, connectionData, ProxyEnableType.values()
  ) { it.title }

  override val proxyTypeComboBox: ComboBoxField<FlinkConnectionData, ProxyType> = ComboBoxField(
    FlinkConnectionData::proxyType, CommonSettingsKeys.PROXY_TYPE_KEY, connectionData, ProxyType.values()
  )

  override val proxyAuthEnabledCheckbox: CheckBoxField<FlinkConnectionData> = CheckBoxField(
    FlinkConnectionData::proxyAuthEnabled, CommonSettingsKeys.ENABLE_PROXY_AUTH_KEY, connectionData
  )

  override val proxyHostField: WrappedTextComponent<FlinkConnectionData, *> =
    StringNamedField(FlinkConnectionData::proxyHost, CommonSettingsKeys.PROXY_HOST_KEY, connectionData).withValidator(
      uiDisposable) {
      // The host is checked only when the proxy mode is CUSTOM. In any other mode null is
      // returned, which means no error, even for a blank host.
      if (proxyEnableComboBox.component.item != ProxyEnableType.CUSTOM) return@withValidator null

      // In CUSTOM mode, text that fails BdtUrlUtils.isValidUrl produces the localized format
      // error.
      if (!BdtUrlUtils.isValidUrl(it)) {
        MessagesBundle.message("proxy.host.format.error")
      }
      else null
    }

  /**
   * The port is bound as an integer and checked by the shared port validator.
   */
  override val proxyPortField: WrappedTextComponent<FlinkConnectionData, *> =
    IntNamedField(FlinkConnectionData::proxyPort, CommonSettingsKeys.PROXY_PORT_KEY, connectionData).withPortValidator(uiDisposable)

  /**
   * The proxy credentials string is different from the one used by the basic-auth fields, so the
   * two logins are kept apart.
   */
  override val proxyLoginField: UsernameNamedField<FlinkConnectionData> =
    UsernameNamedField(CommonSettingsKeys.PROXY_LOGIN_KEY, connectionData, credentialsId = "flink.proxy.basic.auth.credentials")

  override val proxyPasswordField: PasswordNamedField<FlinkConnectionData> =
    PasswordNamedField(CommonSettingsKeys.PROXY_PASSWORD_KEY, connectionData, credentialKey = "flink.proxy.basic.auth.credentials")

  /**
   * The init block runs after all of the field initializers above. It copies the saved URI into
   * the url text component of the base class, so the panel opens showing the stored address.
   */
  init {
    url.textComponent.text = connectionData.uri
  }
}
