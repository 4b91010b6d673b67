/*
 * Builds the proxy section of a connection settings form from fields the caller has already
 * created. The proxy-mode combo box controls what shows. CUSTOM shows the HTTP/SOCKS radio
 * buttons, the host and port fields and the auth panel. GLOBAL shows only a link to the IDE's own
 * proxy settings, and any other mode hides both. The proxy-type combo box is never added to the
 * layout. The two radio buttons stand in for it and write their choice back into it, so it still
 * holds the value.
 */
package com.jetbrains.bigdatatools.settings.defaultui

import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.net.HttpConfigurable
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.AuthPanel
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import com.jetbrains.bigdatatools.util.MessagesBundle

import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

import net.miginfocom.swing.MigLayout

object HttpProxyPanel {
  /**
   * All fields share the same connection data type D, so they are bound to one settings object.
   */
  fun <D : ConnectionData> create(proxyEnableComboBox: ComboBoxField<D, ProxyEnableType>,
                                  proxyTypeComboBox: ComboBoxField<D, ProxyType>,
                                  proxyHostField: WrappedTextComponent<D, *>,
                                  proxyPortField: WrappedTextComponent<D, *>,
                                  proxyAuthEnabledCheckbox: CheckBoxField<D>,
                                  proxyLoginField: UsernameNamedField<D>,
                                  proxyPasswordField: PasswordNamedField<D>): JComponent {
    val httpProxy = JBRadioButton("HTTP")
    val socksProxy = JBRadioButton("SOCKS")
    // The starting radio choice comes from the type combo box: SOCKS selects the SOCKS button, and
    // any other value, including null, selects HTTP.
    if (proxyTypeComboBox.comboBox.selectedItem == ProxyType.SOCKS) socksProxy.isSelected = true
    else httpProxy.isSelected = true

    // ChangeListener fires on every button state change, not only on selection. The combo value is
    // therefore rewritten often, but it is always derived from the SOCKS button alone.
    val typeChangeListener = object : ChangeListener {
      override fun stateChanged(e: ChangeEvent) {
        proxyTypeComboBox.comboBox.selectedItem = if (socksProxy.isSelected) ProxyType.SOCKS else ProxyType.HTTP
      }
    }
    httpProxy.addChangeListener(typeChangeListener)
    socksProxy.addChangeListener(typeChangeListener)
    // The group keeps the buttons mutually exclusive, so the SOCKS-or-HTTP mapping in the listener
    // has exactly one answer.
    val group = ButtonGroup()
    group.add(httpProxy)
    group.add(socksProxy)

    val openIdeaProxySettings =
      LinkLabel.create(MessagesBundle.message("proxy.settings.open.button")) {
        // The proxy combo's component serves as the parent for the IDE proxy settings dialog.
        HttpConfigurable.editConfigurable(proxyEnableComboBox.component)
      }

    val hostPort = JPanel(MigLayout(UiUtil.insets0FillXHidemode3)).apply {
      add(proxyHostField.labelComponent)
      add(proxyHostField.component, UiUtil.pushXGrowXWrap)
      add(proxyPortField.labelComponent)
      add(proxyPortField.component, UiUtil.wrap)
    }

    val innerPanel = JPanel(MigLayout(UiUtil.insets0FillXHidemode3)).apply {
      // "split 2" puts both radio buttons in one cell on the same row.
      add(httpProxy, "split 2")
      add(socksProxy, UiUtil.wrap)
      add(hostPort, UiUtil.pushXGrowXWrap)
      add(AuthPanel.create(proxyAuthEnabledCheckbox, proxyLoginField, proxyPasswordField), UiUtil.pushXGrowXWrap)
    }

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


    // This first call makes visibility match the loaded mode; the action listener then repeats it
    // after each selection.
    updateVisibility()
    proxyEnableComboBox.comboBox.addActionListener { updateVisibility() }
    return JPanel(MigLayout(UiUtil.insets0FillXHidemode3)).apply {
      add(JLabel(MessagesBundle.message("settings.proxy.label")), "split 2")
      add(proxyEnableComboBox.component, UiUtil.wrap)
      // The gap is scaled for HiDPI so the link and the inner panel sit indented under the mode
      // row.
      add(openIdeaProxySettings, "gapx ${JBUIScale.scale(8)}, pushx, growx, wrap")
      add(innerPanel, "gapx ${JBUIScale.scale(8)}, pushx, growx, wrap")
    }
  }
}
