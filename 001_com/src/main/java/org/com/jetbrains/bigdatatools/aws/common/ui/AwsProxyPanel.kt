/*
 * Builds the proxy section of a settings form for an AWS-compatible connection. Each field is
 * bound to one property of `connectionData` through a property reference and a `ModificationKey`,
 * and `fields` hands the whole set to callers. `create()` lays out a proxy-type combo box, a link
 * to the IDE's own proxy settings and an inner panel of custom proxy fields. The combo box's value
 * decides which of those two areas is visible, both when the form is built and on every later
 * selection. `create()` must be called before any visibility switching can happen.
 */
package org.com.jetbrains.bigdatatools.aws.common.ui

import com.intellij.openapi.Disposable
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.net.HttpConfigurable
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.withPortValidator
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.settings.defaultui.AuthPanel
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.CommandLineField
import com.jetbrains.bigdatatools.common.settings.fields.IntNamedField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import javax.swing.JComponent

/**
 * `uiDisposable` is given to the host and port validators, so its lifetime bounds theirs.
 */
class AwsProxyPanel(val connectionData: AwsCompatibleConnectionData, val uiDisposable: Disposable) {
  /**
   * Offers every `ProxyEnableType` entry in declaration order and shows each one by its `title`.
   */
  private val proxyEnableComboBox = ComboBoxField(AwsCompatibleConnectionData::proxyEnableType,
                                                  CommonSettingsKeys.PROXY_ENABLE_TYPE_KEY,
                                                  connectionData,
                                                  ProxyEnableType.entries.toTypedArray()) { it.title }

  private val authEnabledCheckbox = CheckBoxField(AwsCompatibleConnectionData::proxyAuthEnabled,
                                                  CommonSettingsKeys.ENABLE_PROXY_AUTH_KEY,
                                                  connectionData)

  private val hostField = StringNamedField(AwsCompatibleConnectionData::proxyHost,
                                           CommonSettingsKeys.PROXY_HOST_KEY,
                                           connectionData).withValidator(uiDisposable) {
    // Returns null when the value is accepted, or else an error message. Blankness is checked
    // first, so an empty host gets the host-format message rather than the URL-format one. A
    // non-blank value that `BdtUrlUtils.isValidUrl` rejects gets the URL-format message.
    when {
      it.isBlank() -> MessagesBundle.message("proxy.host.format.error")
      !BdtUrlUtils.isValidUrl(it) -> MessagesBundle.message("url.format.error")
      else -> null
    }
  }

  private val portField = IntNamedField(AwsCompatibleConnectionData::proxyPort,
                                        CommonSettingsKeys.PROXY_PORT_KEY,
                                        connectionData).withPortValidator(uiDisposable)

  /**
   * The login and password fields take no property reference, unlike the other fields, and both
   * pass the same "proxy.auth.credentials" argument.
   */
  private val loginField = UsernameNamedField(CommonSettingsKeys.PROXY_LOGIN_KEY, connectionData, "proxy.auth.credentials")
  private val passwordField = PasswordNamedField(CommonSettingsKeys.PROXY_PASSWORD_KEY, connectionData, "proxy.auth.credentials")
  private val preemptiveBasicProxyAuthCheckbox = CheckBoxField(AwsCompatibleConnectionData::isPreemptiveBasicProxyAuth,
                                                               PREEMPTIVE_BASIC_PROXY_AUTH,
                                                               connectionData).apply {
    this.component.toolTipText = HdfsMessagesBundle.message("s3.proxy.preemptiveBasicProxyAuth.hint")
  }

  private val isDisabledSocketProxyCheckbox = CheckBoxField(AwsCompatibleConnectionData::isDisableSocketProxy,
                                                            IS_DISABLED_SOCKET_PROXY,
                                                            connectionData).apply {
    this.component.toolTipText = HdfsMessagesBundle.message("s3.proxy.disableSocketProxy.hint")
  }

  /**
   * Text is split on commas and trimmed, so "a.com , b.com" becomes ["a.com", "b.com"] and is
   * shown again as "a.com, b.com". Empty text splits into a list holding one empty string.
   */
  private val nonProxyHostsField = CommandLineField(AwsCompatibleConnectionData::nonProxyHosts,
                                                    NON_PROXY_HOSTS,
                                                    connectionData,
                                                    { it.split(",").map { it.trim() }.toMutableList() },
                                                    { it.joinToString(", ") }).apply {
    this.component.toolTipText = HdfsMessagesBundle.message("s3.proxy.nonProxyHosts.hint")
  }

  private val proxyWorkstationField = StringNamedField(AwsCompatibleConnectionData::proxyWorkstation,
                                                       PROXY_WORKSTATION,
                                                       connectionData).apply {
    this.component.toolTipText = HdfsMessagesBundle.message("s3.proxy.workstation.hint")
  }

  private val proxyDomainField = StringNamedField(AwsCompatibleConnectionData::proxyDomain,
                                                  PROXY_DOMAIN,
                                                  connectionData).apply {
    this.component.toolTipText = HdfsMessagesBundle.message("s3.proxy.domain.hint")
  }


  /**
   * A new list is built on each read. It contains all eleven fields, including the NTLM fields and
   * the socket checkbox, and its order differs from the layout because port comes before host.
   */
  val fields: List<WrappedComponent<AwsCompatibleConnectionData>>
    get() = listOf(proxyEnableComboBox,
                   portField,
                   hostField,
                   authEnabledCheckbox,
                   loginField,
                   passwordField,
                   preemptiveBasicProxyAuthCheckbox,
                   isDisabledSocketProxyCheckbox,
                   nonProxyHostsField,
                   proxyWorkstationField,
                   proxyDomainField
    )

  fun create(): JComponent {
    // Declared `lateinit` because both are assigned inside the DSL lambdas and only read after
    // `panel { }` returns. Reading either one earlier would throw.
    lateinit var openIdeaProxySettings: Panel
    lateinit var innerPanel: Panel

    val result = panel {
      row(MessagesBundle.message("settings.proxy.http.label")) {
        cell(proxyEnableComboBox.component)
      }

      indent {
        openIdeaProxySettings = panel {
          row {
            link(MessagesBundle.message("proxy.settings.open.button")) {
              // Opens the IDE's HTTP proxy configurable, using the combo box as the parent
              // component.
              HttpConfigurable.editConfigurable(proxyEnableComboBox.component)
            }.comment(MessagesBundle.message("settings.proxy.http.warning"))
          }
        }

        innerPanel = panel {
          panel {
            row(hostField.labelComponent) {
              cell(hostField.component).align(AlignX.FILL)
            }

            row(portField.labelComponent) {
              cell(portField.component).align(AlignX.FILL)
            }
          }

          // Groups the NTLM-specific domain and workstation fields under a collapsible header.
          val row = this.collapsibleGroup(HdfsMessagesBundle.message("s3.proxy.ntlm")) {
            row(proxyDomainField.labelComponent) {
              cell(proxyDomainField.component).align(AlignX.FILL)
            }
            row(proxyWorkstationField.labelComponent) {
              cell(proxyWorkstationField.component).align(AlignX.FILL)
            }
          }

          // Decided once, at build time, from the values loaded into the fields. The group starts
          // expanded only if the domain or the workstation is non-blank, and later edits do not
          // change it.
          row.expanded = proxyDomainField.value.isNotBlank() || proxyWorkstationField.value.isNotBlank()

          row {
            cell(isDisabledSocketProxyCheckbox.component)
          }

          row(nonProxyHostsField.labelComponent) {
            cell(nonProxyHostsField.component).align(AlignX.FILL)
          }

          row {
            // `AuthPanel` receives the enable checkbox and both credential fields, plus the
            // preemptive-auth checkbox as an extra component.
            cell(AuthPanel.create(authEnabledCheckbox, loginField, passwordField,
                                  listOf(preemptiveBasicProxyAuthCheckbox.component)))
          }
        }
      }
    }
    // The first call makes the initial state match the stored proxy type. The listener then
    // repeats it on every combo box action event, reusing the two panels captured above.
    updateVisibility(openIdeaProxySettings, innerPanel)
    proxyEnableComboBox.component.addActionListener {
      updateVisibility(openIdeaProxySettings, innerPanel)
    }

    return result
  }

  // Shows the IDE proxy settings link or the custom proxy fields depending on the selected proxy type
  private fun updateVisibility(openIdeaProxySettings: Panel, innerPanel: Panel): Panel {
    // Used as an expression, so each branch returns the result of its last `visible` call. For
    // example, GLOBAL shows only the IDE settings link, CUSTOM shows only the custom fields, and
    // any other value hides both.
    return when (proxyEnableComboBox.value) {
      ProxyEnableType.GLOBAL -> {
        openIdeaProxySettings.visible(true)
        innerPanel.visible(false)
      }

      ProxyEnableType.CUSTOM -> {
        openIdeaProxySettings.visible(false)
        innerPanel.visible(true)
      }
      else -> {
        openIdeaProxySettings.visible(false)
        innerPanel.visible(false)
      }
    }
  }

  /**
   * Each key is built from a localized message, so the label text is fixed when the companion
   * object is first initialized.
   */
  companion object {
    val PREEMPTIVE_BASIC_PROXY_AUTH = ModificationKey(HdfsMessagesBundle.message("s3.proxy.preemptiveBasicProxyAuth"))
    val IS_DISABLED_SOCKET_PROXY = ModificationKey(HdfsMessagesBundle.message("s3.proxy.disableSocketProxy"))

    val NON_PROXY_HOSTS = ModificationKey(HdfsMessagesBundle.message("s3.proxy.nonProxyHosts"))
    val PROXY_WORKSTATION = ModificationKey(HdfsMessagesBundle.message("s3.proxy.workstation"))
    val PROXY_DOMAIN = ModificationKey(HdfsMessagesBundle.message("s3.proxy.domain"))
  }
}
