/*
 * Builds the proxy section of an S3-compatible connection settings form, where every field reads
 * and writes one property of the shared connectionData through a property reference and a
 * ModificationKey. The same field instances are returned by getFields and laid out by create into
 * nested MigLayout panels. A combo box for the proxy mode drives what is shown: CUSTOM reveals the
 * host, port, NTLM and authentication controls, GLOBAL reveals only a link to the IDE proxy
 * settings, and any other value hides both. The host and port validators are registered with
 * uiDisposable.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.intellij.ui.HideableTitledPanel
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.net.HttpConfigurable
import com.jetbrains.bigdatatools.connection.ProxyEnableType
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.settings.defaultui.AuthPanel
import com.jetbrains.bigdatatools.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.settings.defaultui.withNotEmptyValidator
import com.jetbrains.bigdatatools.settings.defaultui.withPortValidator
import com.jetbrains.bigdatatools.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.settings.fields.CommandLineField
import com.jetbrains.bigdatatools.settings.fields.IntNamedField
import com.jetbrains.bigdatatools.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.ui.MigPanel
import com.jetbrains.bigdatatools.util.MessagesBundle
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

class S3ProxyPanel(val connectionData: S3CompatibleConnectionData,
                   val uiDisposable: Disposable) {

    //components
    lateinit var proxyEnableComboBox: ComboBoxField<S3CompatibleConnectionData, ProxyEnableType>

    init {
        // Property initializers and init blocks run in declaration order, so this assignment
        // happens before the fields below are built. The combo offers every ProxyEnableType value,
        // each labelled with its title.
        proxyEnableComboBox = ComboBoxField(S3CompatibleConnectionData::proxyEnableType,
                                            CommonSettingsKeys.PROXY_ENABLE_TYPE_KEY,
                                            connectionData,
                                            ProxyEnableType.values(),
                                            ProxyEnableType.values().associate { it to it.title })
    }

    /**
     * Passed with the login and password fields into AuthPanel in create, which builds the
     * authentication block from them.
     */
    private val authEnabledCheckbox: CheckBoxField<S3CompatibleConnectionData> = CheckBoxField(S3CompatibleConnectionData::proxyAuthEnabled,
                                                                                               CommonSettingsKeys.ENABLE_PROXY_AUTH_KEY,
                                                                                               connectionData)
    /**
     * Validated as non-empty and reported as "Proxy host"; the validator is tied to uiDisposable.
     */
    private val hostField = StringNamedField(S3CompatibleConnectionData::proxyHost,
                                             CommonSettingsKeys.PROXY_HOST_KEY,
                                             connectionData)
                                .withNotEmptyValidator(uiDisposable, "Proxy host")

    private val portField = IntNamedField(S3CompatibleConnectionData::proxyPort,
                                          CommonSettingsKeys.PROXY_PORT_KEY,
                                          connectionData).withPortValidator(uiDisposable)

    /**
     * Takes no property reference, unlike most fields here, and gets the same string argument as
     * the password field below.
     */
    private val loginField = UsernameNamedField(CommonSettingsKeys.PROXY_LOGIN_KEY,
                                                connectionData,
                                                "proxy.auth.credentials")

    private val passwordField = PasswordNamedField(CommonSettingsKeys.PROXY_PASSWORD_KEY,
                                                   connectionData,
                                                   "proxy.auth.credentials")

    private val preemptiveBasicProxyAuthCheckbox = CheckBoxField(S3CompatibleConnectionData::isPreemptiveBasicProxyAuth,
                                                                 PREEMPTIVE_BASIC_PROXY_AUTH,
                                                                 connectionData).apply {
        // Tooltip text comes from the HDFS bundle, whereas the common keys above come from
        // CommonSettingsKeys.
        component.toolTipText = HdfsMessagesBundle.message("s3.proxy.preemptiveBasicProxyAuth.hint")
    }

    private val isDisabledSocketProxyCheckbox = CheckBoxField(S3CompatibleConnectionData::isDisableSocketProxy,
                                                              IS_DISABLED_SOCKET_PROXY,
                                                              connectionData).apply {
        component.toolTipText = HdfsMessagesBundle.message("s3.proxy.disableSocketProxy.hint")
    }

    /**
     * Text is split on commas and each part trimmed, and lists are written back joined with ", ".
     * For example, "a.com ,b.com" becomes ["a.com", "b.com"] and is shown again as "a.com, b.com".
     * Blank text yields a one-element list holding an empty string, because Kotlin's split always
     * returns at least one part.
     */
    private val nonProxyHostsField = CommandLineField(S3CompatibleConnectionData::nonProxyHosts,
                                                      NON_PROXY_HOSTS, connectionData,
                                                      { text -> text.split(",").map { it.trim() } }, { it.joinToString(", ") }).apply {
        component.toolTipText = HdfsMessagesBundle.message("s3.proxy.nonProxyHosts.hint")
    }

    private val proxyWorkstationField = StringNamedField(S3CompatibleConnectionData::proxyWorkstation,
                                                         PROXY_WORKSTATION,
                                                         connectionData).apply {
        component.toolTipText = HdfsMessagesBundle.message("s3.proxy.workstation.hint")
    }

    private val proxyDomainField = StringNamedField(S3CompatibleConnectionData::proxyDomain,
                                                    PROXY_DOMAIN, connectionData).apply {
        component.toolTipText = HdfsMessagesBundle.message("s3.proxy.domain.hint")
    }

    /**
     * Lists all eleven fields declared in this class, in an order unrelated to the visual layout.
     */
    fun getFields(): List<WrappedComponent<S3CompatibleConnectionData>> =
        listOf(proxyEnableComboBox, portField, hostField,
               authEnabledCheckbox, loginField, passwordField,
               preemptiveBasicProxyAuthCheckbox, isDisabledSocketProxyCheckbox,
               nonProxyHostsField, proxyWorkstationField, proxyDomainField)

    fun create(): JComponent {

        val openIdeaProxySettings = LinkLabel.create(MessagesBundle.message("proxy.settings.open.button")) {
            // Opens the IDE's HTTP proxy configurable, using the combo box component as the
            // dialog's parent.
            HttpConfigurable.editConfigurable(proxyEnableComboBox.component)
        }

        // Domain and workstation are grouped together in a collapsible NTLM section.
        val ntlmPanel = MigPanel().apply {
            row(proxyDomainField.labelComponent, proxyDomainField.component)
            row(proxyWorkstationField.labelComponent, proxyWorkstationField.component)
        }

        // Expanded initially only when NTLM settings are already filled in
        val ntlmHideablePanel = HideableTitledPanel(HdfsMessagesBundle.message("s3.proxy.ntlm"),
                                                    false,
                                                    ntlmPanel,
                                                    !proxyDomainField.value.isBlank() || !proxyWorkstationField.value.isBlank())

        // Host takes the growing column and wraps, then port sits on the next row. After that come
        // the NTLM section, the socket-proxy checkbox spanning the full width, and the non-proxy
        // hosts row.
        val hostPort = MigPanel().apply {
            add(hostField.labelComponent)
            add(hostField.component, UiUtil.pushXGrowXWrap)

            add(portField.labelComponent)
            add(portField.component, UiUtil.wrap)

            block(ntlmHideablePanel)

            add(isDisabledSocketProxyCheckbox.component, UiUtil.spanXWrap)
            row(nonProxyHostsField.labelComponent, nonProxyHostsField.component)
        }

        // The host/port block and the authentication block are stacked, each stretched
        // horizontally. This whole panel is toggled as one unit by updateVisibility.
        val innerPanel = MigPanel().apply {
            add(hostPort,
                UiUtil.pushXGrowXWrap)
            // The preemptive basic auth checkbox is passed as an extra component so it appears
            // inside the authentication block.
            add(AuthPanel.create(authEnabledCheckbox, loginField, passwordField, listOf(preemptiveBasicProxyAuthCheckbox.component)),
                UiUtil.pushXGrowXWrap)
        }

        // Local function that captures the link and inner panel built above, so it only works on
        // components from this call of create.
        fun updateVisibility() {
            when (proxyEnableComboBox.value) {
                ProxyEnableType.CUSTOM -> {
                    openIdeaProxySettings.isVisible = false
                    innerPanel.isVisible = true
                }
                ProxyEnableType.GLOBAL -> {
                    openIdeaProxySettings.isVisible = true
                    innerPanel.isVisible = false
                }
                else -> {
                    openIdeaProxySettings.isVisible = false
                    innerPanel.isVisible = false
                }
            }
        }

        // Run once before the listener is attached so the initial layout matches the stored
        // proxyEnableType rather than waiting for the first selection change.
        updateVisibility()
        // Listens on the underlying combo box, so every selection change re-applies visibility
        // immediately.
        proxyEnableComboBox.comboBox.addActionListener {
            updateVisibility()
        }

        return JPanel(MigLayout(UiUtil.insets0FillXHidemode3)).apply {
            add(JLabel(MessagesBundle.message("settings.proxy.label")), "split 2")
            add(proxyEnableComboBox.component, UiUtil.wrap)

            // The 8-pixel gap is scaled for HiDPI, so at 200% scaling it becomes 16. It indents
            // the link and the inner panel under the label row.
            add(openIdeaProxySettings, "gapx ${JBUIScale.scale(8)}, pushx, growx, wrap")

            add(innerPanel, "gapx ${JBUIScale.scale(8)}, pushx, growx, wrap")
        }
    }

    companion object {
        /**
         * Keys are built from localized bundle text when the companion object is initialized,
         * giving the five HDFS-specific fields their own keys beside the common ones.
         */
        val PREEMPTIVE_BASIC_PROXY_AUTH = ModificationKey(HdfsMessagesBundle.message("s3.proxy.preemptiveBasicProxyAuth"))
        val IS_DISABLED_SOCKET_PROXY = ModificationKey(HdfsMessagesBundle.message("s3.proxy.disableSocketProxy"))
        val NON_PROXY_HOSTS = ModificationKey(HdfsMessagesBundle.message("s3.proxy.nonProxyHosts"))
        val PROXY_WORKSTATION = ModificationKey(HdfsMessagesBundle.message("s3.proxy.workstation"))
        val PROXY_DOMAIN = ModificationKey(HdfsMessagesBundle.message("s3.proxy.domain"))
    }
}
