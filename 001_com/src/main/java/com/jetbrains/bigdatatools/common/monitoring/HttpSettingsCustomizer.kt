/*
 * Provides the base settings form for HTTP connections whose data can also be tunnelled.
 * Subclasses supply the basic-auth and proxy field objects, and this class joins them with the
 * name, URL and tunnel fields. getDefaultFields returns every field as a flat list, and
 * getDefaultComponent arranges them into rows and nested blocks. Both methods read the abstract
 * properties, so the overriding properties must be initialized before either method is called.
 */
package com.jetbrains.bigdatatools.common.monitoring

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.AuthPanel
import com.jetbrains.bigdatatools.settings.defaultui.HttpProxyPanel
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel

import javax.swing.JComponent

/**
 * D must be both ConnectionData and TunnelableData, so one data object backs the connection fields
 * and the tunnel field.
 */
abstract class HttpSettingsCustomizer<D>(uiDisposable: Disposable,
                                         project: Project,
                                         connectionData: D) : TunnableSettingsCustomizer<D>(connectionData = connectionData,
                                                                                            project = project,
                                                                                            disposable = uiDisposable)
  where D : ConnectionData, D : TunnelableData {

  /**
   * These three basic-auth members are wrapped together by AuthPanel.create in the layout.
   */
  protected abstract val enableBasicAuthCheckbox: CheckBoxField<D>
  protected abstract val basicAuthLoginField: UsernameNamedField<D>
  protected abstract val basicAuthPasswordField: PasswordNamedField<D>

  /**
   * These proxy members are passed to HttpProxyPanel.create in this order: enable, type, host,
   * port, auth checkbox, login, password.
   */
  protected abstract val proxyEnableComboBox: ComboBoxField<D, ProxyEnableType>
  protected abstract val proxyTypeComboBox: ComboBoxField<D, ProxyType>
  protected abstract val proxyHostField: WrappedTextComponent<D, *>
  protected abstract val proxyPortField: WrappedTextComponent<D, *>
  protected abstract val proxyAuthEnabledCheckbox: CheckBoxField<D>
  protected abstract val proxyLoginField: UsernameNamedField<D>
  protected abstract val proxyPasswordField: PasswordNamedField<D>

  /**
   * Port comes before host in this list, but the layout places the fields on its own, so this
   * order only affects the returned list.
   */
  override fun getDefaultFields(): List<WrappedComponent<in D>> = listOf(
    nameField,
    url,
    enableBasicAuthCheckbox,
    basicAuthLoginField,
    basicAuthPasswordField,
    proxyEnableComboBox,
    proxyTypeComboBox,
    proxyPortField,
    proxyHostField,
    proxyAuthEnabledCheckbox,
    proxyLoginField,
    proxyPasswordField,
    tunnelField
  )

  /**
   * Uses the properties directly and ignores the fields and conn arguments. Name and URL each get
   * their own row, then one nested block holds the tunnel component, the auth panel and the proxy
   * panel.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in D>>, conn: D): MigPanel = MigPanel().apply {
    row(nameField)
    row(url)
    val proxyPanel = HttpProxyPanel.create(proxyEnableComboBox, proxyTypeComboBox, proxyHostField, proxyPortField,
                                           proxyAuthEnabledCheckbox, proxyLoginField,
                                           proxyPasswordField)

    block(MigPanel().apply {
      block(tunnelField.component)
      block(AuthPanel.create(enableBasicAuthCheckbox, basicAuthLoginField, basicAuthPasswordField))
      block(proxyPanel)
    })
  }

}
