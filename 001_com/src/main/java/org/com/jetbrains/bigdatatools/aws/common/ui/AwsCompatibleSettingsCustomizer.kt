/*
 * Builds the shared default fields of a settings panel for S3-compatible connections: a connection
 * name, an access key and a secret key, each of which rejects empty input, followed by the proxy
 * panel's fields. All fields bind to the one connection data object passed in. They register their
 * validators with the given UI disposable, so they are created once at construction and live as
 * long as that disposable. Subclasses can reach each field through the protected properties.
 */
package org.com.jetbrains.bigdatatools.aws.common.ui

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst

abstract class AwsCompatibleSettingsCustomizer<T : AwsCompatibleConnectionData>(connectionData: T, uiDisposable: Disposable)
  : SettingsPanelCustomizer<T>() {

  /**
   * Typed on ConnectionData rather than T; getDefaultFields still accepts it because its list
   * takes components of any supertype of T.
   */
  protected val nameField: WrappedTextComponent<ConnectionData, *> =
    StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable)

  // Access and secret key share the same credential entry name
  protected val accessKey: UsernameNamedField<T> =
    UsernameNamedField(HdfsSettingsConst.S3_ACCESS_KEY, connectionData, "S3 basic credentials secret key")
      .withNotEmptyValidator(uiDisposable)
  protected val secretKey: PasswordNamedField<T> =
    PasswordNamedField(HdfsSettingsConst.S3_SECRET_KEY, connectionData, "S3 basic credentials secret key")
      .withNotEmptyValidator(uiDisposable)

  /**
   * Only the proxy panel's fields are added to the default list.
   */
  protected val proxyPanel: AwsProxyPanel = AwsProxyPanel(connectionData, uiDisposable)

  /**
   * Fields come out in this order: name, access key, secret key, then the proxy fields.
   */
  override fun getDefaultFields(): List<WrappedComponent<in T>> = listOf<WrappedComponent<in T>>(nameField, accessKey, secretKey) + proxyPanel.fields
}
