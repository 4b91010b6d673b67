/*
 * Settings field for a connection's SSH tunnel, made of a check box, a combo box of IDE SSH
 * configurations and an optional note. init copies the connection's tunnelData into the widgets,
 * value reads them back, and apply and isModified store or compare that value. The combo box is
 * refilled from SshConfigManager each time its popup opens, so configurations added meanwhile
 * appear. A validator on the combo box requires a configuration while the tunnel is enabled.
 */
package com.jetbrains.bigdatatools.common.connection.tunnel.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortChangeListener
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortProvider
import javax.swing.DefaultComboBoxModel
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

/**
 * Turns the SSH tunnel of a connection on and picks the IDE's SSH configuration it goes through.
 */
class SshTunnelComponent<D>(private val project: Project?,
                            uiDisposable: Disposable,
                            connectionData: D,
                            hostAndPortProvider: HostAndPortProvider?,
                            label: String = MessagesBundle.message("ssh.tunnel.enable"),
                            info: String? = null) : WrappedComponent<D>(ModificationKey(label))
  where D : ConnectionData, D : TunnelableData {
  private val enabledBox = JBCheckBox(label)
  private val configModel = DefaultComboBoxModel<SshConfig>()
  private val configBox = ComboBox(configModel)
  /**
   * The config id loaded from the connection. value falls back to it, so an id that matches no
   * listed configuration is not lost on apply.
   */
  private var storedConfigId: String? = null

  override val component: MigPanel = MigPanel().apply {
    row(enabledBox)
    row(MessagesBundle.message("ssh.tunnel.config"), configBox)
    if (info != null) row(JBLabel(info))
  }

  /**
   * Flags an enabled tunnel that has no configuration selected; the listeners added in init run it
   * again.
   */
  private val validator = ComponentValidator(uiDisposable).withValidator {
    if (enabledBox.isSelected && configBox.selectedItem == null)
      ValidationInfo(MessagesBundle.message("ssh.tunnel.config.not.selected"), configBox)
    else null
  }.installOn(configBox)

  init {
    // Fills the widgets before the listeners below are added, so the first fill triggers no
    // revalidation.
    init(connectionData)
    enabledBox.addItemListener {
      configBox.isEnabled = enabledBox.isSelected
      validator.revalidate()
    }
    configBox.addActionListener { validator.revalidate() }
    configBox.addPopupMenuListener(object : PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) = loadConfigs()
      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) = Unit
      override fun popupMenuCanceled(e: PopupMenuEvent) = Unit
    })
    // Host or port changes only revalidate; the tunnel value itself does not depend on them.
    hostAndPortProvider?.registerChangeListener(object : HostAndPortChangeListener {
      override fun onChange() = validator.revalidate()
    })
  }

  /**
   * When nothing is selected, the stored id is kept.
   */
  override val value: ConnectionSshTunnelData
    get() = ConnectionSshTunnelData(enabledBox.isSelected, (configBox.selectedItem as? SshConfig)?.id ?: storedConfigId)

  /**
   * Validation applies only while the tunnel is enabled and the panel is visible.
   */
  override val validators: List<ComponentValidator>
    get() = if (enabledBox.isSelected && component.isVisible) listOf(validator) else emptyList()

  override fun init(conn: D) {
    val data = conn.tunnelData
    storedConfigId = data.configId
    enabledBox.isSelected = data.isEnabled
    configBox.isEnabled = data.isEnabled
    // Clearing the selection makes loadConfigs pick by this connection's stored id and not by a
    // previous connection's selection.
    configModel.selectedItem = null
    loadConfigs()
  }

  private fun loadConfigs() {
    // The current selection wins over the stored id; when neither matches a loaded configuration,
    // for example after it was deleted, nothing ends up selected.
    val selectedId = (configBox.selectedItem as? SshConfig)?.id ?: storedConfigId
    val configs = SshConfigManager.getInstance(project).configs
    configModel.removeAllElements()
    configs.forEach { configModel.addElement(it) }
    configModel.selectedItem = configs.firstOrNull { it.id == selectedId }
  }

  override fun apply(conn: D) {
    conn.tunnelData = value
  }

  /**
   * Equality of the data class means the same flag and the same id count as unmodified.
   */
  override fun isModified(conn: D): Boolean = conn.tunnelData != value
}
