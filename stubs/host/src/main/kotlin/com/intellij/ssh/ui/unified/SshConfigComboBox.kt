// Stand-in for the host, written from this project's calls.
package com.intellij.ssh.ui.unified

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import java.awt.BorderLayout
import javax.swing.DefaultListCellRenderer
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.JPanel

enum class SshConfigVisibility { App, Project }

/** Picks one of the host's SSH configurations (File > Settings > SSH Configurations). */
class SshConfigComboBox(private val project: Project?, disposable: Disposable, visibility: SshConfigVisibility) :
  JPanel(BorderLayout()), Disposable {
  val comboBox: JComboBox<SshConfig> = JComboBox<SshConfig>().apply {
    renderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean) =
        super.getListCellRendererComponent(list, (value as? SshConfig)?.toString() ?: "", index, selected, focus)
    }
  }

  init {
    add(comboBox, BorderLayout.CENTER)
    Disposer.register(disposable, this)
  }

  override fun dispose() {}

  val selectedSshConfig: SshConfig?
    get() = comboBox.selectedItem as? SshConfig

  fun reload() {
    val selected = selectedSshConfig?.id
    comboBox.removeAllItems()
    SshConfigManager.getInstance(project).configs.forEach { comboBox.addItem(it) }
    comboBox.selectedItem = SshConfigManager.getInstance(project).configs.firstOrNull { it.id == selected }
  }

  fun select(config: SshConfig) {
    comboBox.selectedItem = SshConfigManager.getInstance(project).configs.firstOrNull { it.id == config.id } ?: return
  }

  /**
   * Empty in this stub, so the column count is ignored and the width does not change, unlike the
   * host class, which sizes its text field to that many columns.
   */
  fun setTextFieldPreferredWidth(columns: Int) {}
}
