/*
 * Builds the settings form for HTTP-style connections whose data type is both ConnectionData and
 * TunnelableData. Subclasses supply the basic-auth and proxy field objects. getDefaultFields pairs
 * those fields with the inherited name, URL and tunnel fields. getDefaultComponent arranges the
 * same objects into a MigPanel: name and URL rows first, then a nested block with the tunnel,
 * auth, proxy and Kerberos controls.
 */
package com.jetbrains.bigdatatools.monitoring

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.labels.LinkLabel
import com.jetbrains.bigdatatools.connection.ProxyEnableType
import com.jetbrains.bigdatatools.connection.ProxyType
import com.jetbrains.bigdatatools.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.AuthPanel
import com.jetbrains.bigdatatools.settings.defaultui.HttpProxyPanel
import com.jetbrains.bigdatatools.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.settings.fields.WrappedTextComponent
import com.jetbrains.bigdatatools.settings.kerberos.KerberosSettingsDialog
import com.jetbrains.bigdatatools.ui.MigPanel
import com.jetbrains.bigdatatools.util.MessagesBundle

abstract class HttpSettingsCustomizer<D : ConnectionData>(uiDisposable: Disposable,
                                                          project: Project,
                                                          connectionData: D) : TunnableSettingsCustomizer<D>(connectionData, project, uiDisposable)
  where D : TunnelableData {

  /**
   * Subclasses must supply every abstract field below, because both overrides read them directly.
   */
  protected abstract val enableBasicAuthCheckbox: CheckBoxField<D>
  protected abstract val basicAuthLoginField: UsernameNamedField<D>
  protected abstract val basicAuthPasswordField: PasswordNamedField<D>
  protected abstract val proxyEnableComboBox: ComboBoxField<D, ProxyEnableType>
  protected abstract val proxyTypeComboBox: ComboBoxField<D, ProxyType>
  protected abstract val proxyHostField: WrappedTextComponent<D, *>
  protected abstract val proxyPortField: WrappedTextComponent<D, *>
  protected abstract val proxyAuthEnabledCheckbox: CheckBoxField<D>
  protected abstract val proxyLoginField: UsernameNamedField<D>
  protected abstract val proxyPasswordField: PasswordNamedField<D>

  /**
   * The list holds every field the form binds, including nameField, url and tunnelField from the
   * base. Here the proxy port comes before the host, unlike the order used for the panel layout.
   */
  override fun getDefaultFields(conn: D): List<WrappedComponent<in D>> {
    return listOf(nameField,
                  url,
                  enableBasicAuthCheckbox, basicAuthLoginField, basicAuthPasswordField,
                  proxyEnableComboBox, proxyTypeComboBox, proxyPortField, proxyHostField,
                  proxyAuthEnabledCheckbox, proxyLoginField, proxyPasswordField, tunnelField)
  }

  /**
   * The layout is built from the field properties themselves, not from the fields list or conn.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in D>>, conn: D): MigPanel {
    return MigPanel().apply {
      row(nameField.labelComponent, nameField.component)
      row(url.labelComponent, url.component)
      // showAndGet blocks until the Kerberos dialog closes, and its return value is discarded.
      val openKerberosSettings = LinkLabel.create(MessagesBundle.message("kerberos.settings.open.button"), Runnable {
        KerberosSettingsDialog(project).showAndGet()
      })
      // HttpProxyPanel takes the host field before the port field.
      val httpProxyPanel = HttpProxyPanel.create(proxyEnableComboBox, proxyTypeComboBox, proxyHostField, proxyPortField,
                                                 proxyAuthEnabledCheckbox, proxyLoginField, proxyPasswordField)

      // A nested MigPanel groups the tunnel, auth and proxy sections and the Kerberos link into
      // one block below the name and URL rows.
      block(MigPanel().apply {
        block(tunnelField.component)
        block(AuthPanel.create(enableBasicAuthCheckbox, basicAuthLoginField, basicAuthPasswordField))
        block(httpProxyPanel)
        row(openKerberosSettings)
      })
    }
  }
}
