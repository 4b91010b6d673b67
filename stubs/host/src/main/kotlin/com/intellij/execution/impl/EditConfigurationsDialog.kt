// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.impl

import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.stubhost.HostRunner
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextField

/**
 * Run > Edit Configurations: the project's run configurations, the settings editor of the chosen one, Run.
 * With a factory, a new configuration of it is added and chosen.
 */
class EditConfigurationsDialog(private val project: Project, private val factory: ConfigurationFactory?) {
  private val manager = RunManagerEx.getInstanceEx(project)
  private val configurations = DefaultListModel<RunConfiguration>()
  private val list = JList(configurations)
  private val editorPanel = JPanel(BorderLayout())
  private val nameField = JTextField()
  private var current: Pair<RunConfiguration, SettingsEditor<RunConfiguration>>? = null

  fun show() {
    val dialog = JDialog(null as java.awt.Frame?, "Run/Debug Configurations", true)
    manager.allConfigurationsList.forEach { configurations.addElement(it) }
    list.addListSelectionListener { if (!it.valueIsAdjusting) select(list.selectedValue) }
    factory?.let { add(it) }
    if (list.selectedValue == null && !configurations.isEmpty) list.selectedIndex = 0
    val addButton = JButton("+")
    addButton.addActionListener {
      val popup = JPopupMenu()
      for (type in ConfigurationType.CONFIGURATION_TYPE_EP.extensionList) {
        for (f in type.configurationFactories) popup.add(JMenuItem(f.name, type.icon).apply { addActionListener { add(f) } })
      }
      popup.show(addButton, 0, addButton.height)
    }
    val removeButton = JButton("-").apply {
      addActionListener {
        val selected = list.selectedValue ?: return@addActionListener
        current = null
        manager.removeConfiguration(selected)
        configurations.removeElement(selected)
        editorPanel.removeAll()
        editorPanel.revalidate()
        editorPanel.repaint()
      }
    }
    val left = JPanel(BorderLayout()).apply {
      add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { add(addButton); add(removeButton) }, BorderLayout.NORTH)
      add(JScrollPane(list), BorderLayout.CENTER)
    }
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton("Run").apply {
      addActionListener {
        val configuration = current?.first
        if (apply()) {
          dialog.dispose()
          configuration?.let { HostRunner.runInBackground(it) }
        }
      }
    })
    buttons.add(JButton("OK").apply { addActionListener { if (apply()) dialog.dispose() } })
    // Changes are not held back in this stub: choosing another configuration writes the shown
    // editor to its configuration, and + and - add or remove configurations in the run manager at
    // once, so Cancel only closes the dialog and undoes none of these, unlike IntelliJ, whose
    // Cancel discards changes not yet applied.
    buttons.add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
    dialog.contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, editorPanel).apply { dividerLocation = 220 }, BorderLayout.CENTER)
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    dialog.size = Dimension(1000, 700)
    dialog.setLocationRelativeTo(null)
    dialog.isVisible = true
    current?.second?.let { Disposer.dispose(it) }
  }

  private fun add(factory: ConfigurationFactory) {
    val configuration = factory.createTemplateConfiguration(project)
    manager.addConfiguration(configuration)
    configurations.addElement(configuration)
    list.setSelectedValue(configuration, true)
  }

  private fun select(configuration: RunConfiguration?) {
    if (configuration == null || configuration === current?.first) return
    if (!apply()) return
    current?.second?.let { Disposer.dispose(it) }
    @Suppress("UNCHECKED_CAST")
    val editor = configuration.configurationEditor as SettingsEditor<RunConfiguration>
    editor.resetFrom(configuration)
    nameField.text = configuration.name
    current = configuration to editor
    editorPanel.removeAll()
    editorPanel.add(JPanel(BorderLayout(6, 0)).apply {
      add(javax.swing.JLabel("Name:"), BorderLayout.WEST)
      add(nameField, BorderLayout.CENTER)
    }, BorderLayout.NORTH)
    editorPanel.add(JScrollPane(editor.component), BorderLayout.CENTER)
    editorPanel.revalidate()
    editorPanel.repaint()
  }

  /** Writes the shown editor to its configuration; false (with the message shown) when the editor refuses. */
  private fun apply(): Boolean {
    val (configuration, editor) = current ?: return true
    try {
      editor.applyTo(configuration)
      configuration.name = nameField.text
    }
    catch (e: ConfigurationException) {
      Messages.showErrorDialog(project, e.message, e.title)
      return false
    }
    list.repaint()
    return true
  }
}
