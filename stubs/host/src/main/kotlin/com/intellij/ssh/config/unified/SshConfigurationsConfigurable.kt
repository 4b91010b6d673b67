// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ssh.config.unified

import com.intellij.openapi.options.Configurable
import com.intellij.remote.AuthType
import com.intellij.ssh.ui.unified.SshUiData
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GridLayout
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JPasswordField
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextField
import javax.swing.ListSelectionModel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * Settings > SSH Configurations, the host's page of its SSH configurations: add, edit and remove them (host, port, user,
 * password or key file). The page edits copies; Apply hands them to the SshConfigManager.
 */
class SshConfigurationsConfigurable : Configurable {
  private val configsModel = DefaultListModel<SshConfig>()
  private val list = JList(configsModel).apply { selectionMode = ListSelectionModel.SINGLE_SELECTION }
  private val host = JTextField(20)
  private val port = JTextField(6)
  private val user = JTextField(20)
  private val authType = JComboBox(arrayOf(AuthType.PASSWORD, AuthType.KEY_PAIR))
  private val password = JPasswordField(20)
  private val keyPath = JTextField(20)
  private val form = JPanel(GridLayout(0, 2, 6, 6))
  private var loading = false

  override fun getDisplayName(): String = DISPLAY_NAME

  override fun createComponent(): JComponent {
    val browse = JButton("Browse...").apply {
      addActionListener {
        val chooser = JFileChooser(keyPath.text.ifBlank { System.getProperty("user.home") + "/.ssh" })
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) keyPath.text = chooser.selectedFile.path
      }
    }
    val keyFile = JPanel(BorderLayout()).apply {
      add(keyPath, BorderLayout.CENTER)
      add(browse, BorderLayout.EAST)
    }
    listOf("Host:" to host, "Port:" to port, "User name:" to user, "Authentication type:" to authType, "Password:" to password,
           "Private key file:" to keyFile).forEach { (text, field) ->
      form.add(JLabel(text).apply { labelFor = if (field === keyFile) keyPath else field })
      form.add(field)
    }
    val changed = object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = store()
      override fun removeUpdate(e: DocumentEvent) = store()
      override fun changedUpdate(e: DocumentEvent) = store()
    }
    listOf(host, port, user, password, keyPath).forEach { it.document.addDocumentListener(changed) }
    authType.addActionListener { store() }
    list.addListSelectionListener { load(list.selectedValue) }
    val buttons = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
      add(JButton("Add").apply {
        addActionListener {
          configsModel.addElement(SshConfig(true))
          list.selectedIndex = configsModel.size() - 1
        }
      })
      add(JButton("Remove").apply {
        addActionListener { list.selectedIndex.takeIf { it >= 0 }?.let { configsModel.remove(it) } }
      })
    }
    return JPanel(BorderLayout()).apply {
      add(buttons, BorderLayout.NORTH)
      add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(list), JPanel(BorderLayout()).apply { add(form, BorderLayout.NORTH) }),
          BorderLayout.CENTER)
    }
  }

  private fun load(config: SshConfig?) {
    loading = true
    host.text = config?.host.orEmpty()
    port.text = config?.port?.toString().orEmpty()
    user.text = config?.username.orEmpty()
    authType.selectedItem = config?.authType ?: AuthType.PASSWORD
    password.text = config?.password.orEmpty()
    keyPath.text = config?.keyPath.orEmpty()
    loading = false
    form.components.forEach { it.isEnabled = config != null }
    updateAuthFields()
  }

  private fun store() {
    updateAuthFields()
    val config = list.selectedValue ?: return
    if (loading) return
    config.host = host.text.trim()
    port.text.trim().toIntOrNull()?.let { config.port = it }
    config.username = user.text.trim()
    config.authType = authType.selectedItem as AuthType
    config.password = String(password.password).ifEmpty { null }
    config.keyPath = keyPath.text.trim().ifEmpty { null }
    list.repaint()
  }

  private fun updateAuthFields() {
    val enabled = list.selectedValue != null
    password.isEnabled = enabled && authType.selectedItem == AuthType.PASSWORD
    keyPath.parent?.components?.forEach { it.isEnabled = enabled && authType.selectedItem == AuthType.KEY_PAIR }
  }

  private fun SshConfig.values() = listOf(id, host, port, username, authType, password, keyPath)

  private fun copy(config: SshConfig) = SshConfig(config.id).also {
    it.host = config.host
    it.port = config.port
    it.username = config.username
    it.authType = config.authType
    it.password = config.password
    it.keyPath = config.keyPath
  }

  private val edited: List<SshConfig> get() = (0 until configsModel.size()).map { configsModel.getElementAt(it) }

  override fun isModified(): Boolean = edited.map { it.values() } != SshConfigManager.getInstance(null).configs.map { it.values() }

  override fun apply() {
    val manager = SshConfigManager.getInstance(null)
    val ids = edited.map { it.id }.toSet()
    manager.configs.filter { it.id !in ids }.forEach { manager.unregister(it.id) }
    edited.forEach { manager.register(SshUiData(copy(it), true)) }
  }

  override fun reset() {
    val selected = list.selectedIndex
    configsModel.clear()
    SshConfigManager.getInstance(null).configs.forEach { configsModel.addElement(copy(it)) }
    list.selectedIndex = selected.coerceAtMost(configsModel.size() - 1).takeIf { it >= 0 } ?: if (configsModel.isEmpty) -1 else 0
    if (configsModel.isEmpty) load(null)
  }

  companion object {
    const val ID = "ssh.configurations"
    const val DISPLAY_NAME = "SSH Configurations"
  }
}
