// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModifiableModuleModel
import com.intellij.openapi.project.Project
import com.intellij.platform.ProjectTemplate
import com.intellij.platform.ProjectTemplatesFactory
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.DefaultListCellRenderer
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextField
import javax.swing.border.EmptyBorder

/**
 * File > New Project: the templates of the registered projectTemplatesFactory extensions with the new project's name
 * and folder; Next shows the settings page, to which the template's module builder adds its fields; Create makes the
 * folder, runs the module builder on a project for it and opens that project in a window of its own.
 */
class NewProjectWizard(private val parent: Project) {
  val dialog = JDialog(null as java.awt.Frame?, "New Project", true)
  /**
   * Each factory is asked for its templates with a null wizard context, where the platform's New
   * Project wizard passes the context of the running wizard.
   */
  private val templates = Extensions.extensions("com.intellij.projectTemplatesFactory").filterIsInstance<ProjectTemplatesFactory>()
    .flatMap { factory -> factory.groups.flatMap { group -> factory.createTemplates(group, null).toList() } }
  private val templateList = JList(templates.toTypedArray())
  private val nameField = JTextField("untitled", 30)
  private val locationField = JTextField(Path.of(System.getProperty("user.home"), "untitled").toString(), 30)
  private val settings = JPanel(GridBagLayout())
  private val cards = CardLayout()
  private val pages = JPanel(cards)
  private val next = JButton("Next")
  private val previous = JButton("Previous")
  private val create = JButton("Create")
  private var builder: ModuleBuilder? = null

  /** The project the wizard created, once Create has run. */
  var created: Project? = null
    private set

  init {
    templateList.cellRenderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean) =
        super.getListCellRendererComponent(list, (value as ProjectTemplate).name, index, selected, focus).also {
          (it as JLabel).icon = value.icon
          it.toolTipText = value.description
        }
    }
    if (templates.isNotEmpty()) templateList.selectedIndex = 0
    nameField.document.addDocumentListener(object : javax.swing.event.DocumentListener {
      override fun insertUpdate(e: javax.swing.event.DocumentEvent) = follow()
      override fun removeUpdate(e: javax.swing.event.DocumentEvent) = follow()
      override fun changedUpdate(e: javax.swing.event.DocumentEvent) = follow()
      private fun follow() {
        locationField.text = Path.of(locationField.text).resolveSibling(nameField.text.ifBlank { "untitled" }).toString()
      }
    })
    val first = JPanel(BorderLayout(8, 8))
    first.add(JScrollPane(templateList), BorderLayout.CENTER)
    first.add(form(listOf("Name:" to nameField, "Location:" to locationField)), BorderLayout.SOUTH)
    pages.add(first, "templates")
    pages.add(JScrollPane(settings), "settings")
    next.addActionListener { showSettings() }
    previous.addActionListener { showTemplates() }
    create.addActionListener { createProject() }
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    listOf(previous, next, create, JButton("Cancel").apply { addActionListener { dialog.dispose() } }).forEach { buttons.add(it) }
    dialog.contentPane.add(pages.apply { border = EmptyBorder(8, 8, 8, 8) }, BorderLayout.CENTER)
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    showTemplates()
    dialog.setSize(640, 480)
    dialog.setLocationRelativeTo(null)
  }

  private fun form(rows: List<Pair<String, JComponent>>) = JPanel(GridBagLayout()).also { panel ->
    rows.forEachIndexed { i, (label, field) -> addRow(panel, i, label, field) }
  }

  private fun addRow(panel: JPanel, row: Int, label: String?, field: JComponent) {
    val c = GridBagConstraints().apply { gridy = row; insets = Insets(2, 2, 2, 2); anchor = GridBagConstraints.WEST }
    if (label != null) panel.add(JLabel(label), c.apply { gridx = 0 })
    panel.add(field, c.apply {
      gridx = if (label == null) 0 else 1
      gridwidth = if (label == null) 2 else 1
      fill = GridBagConstraints.HORIZONTAL
      weightx = 1.0
    })
  }

  private fun showTemplates() {
    cards.show(pages, "templates")
    previous.isEnabled = false
    next.isEnabled = templates.isNotEmpty()
    create.isEnabled = false
  }

  private fun showSettings() {
    val template = templateList.selectedValue ?: return
    val context = WizardContext(parent, nameField.text, Path.of(locationField.text))
    val moduleBuilder = template.createModuleBuilder() as ModuleBuilder
    settings.removeAll()
    var row = 0
    // The wizard step this call returns is dropped, so its validation and data-model update never
    // run before Create; the platform's wizard runs both before the project is made.
    moduleBuilder.modifySettingsStep(object : SettingsStep {
      override fun getContext() = context
      override fun addSettingsField(label: String, field: JComponent) = addRow(settings, row++, label, field)
      override fun addSettingsComponent(component: JComponent) = addRow(settings, row++, null, component)
    })
    builder = moduleBuilder
    cards.show(pages, "settings")
    previous.isEnabled = true
    next.isEnabled = false
    create.isEnabled = true
  }

  private fun createProject() {
    val moduleBuilder = builder ?: return
    templateList.selectedValue?.validateSettings()?.let {
      JOptionPane.showMessageDialog(dialog, it.message, "New Project", JOptionPane.ERROR_MESSAGE)
      return
    }
    val folder = Path.of(locationField.text).toAbsolutePath().normalize()
    Files.createDirectories(folder)
    moduleBuilder.name = nameField.text
    moduleBuilder.contentEntryPath = folder.toString()
    val project = HostProjects.openProject(folder)
    moduleBuilder.createModule(ModifiableModuleModel(project))
    created = project
    dialog.dispose()
    ProjectWindow(project)
    project.getService(HostStartup::class.java).runActivities()
  }

  companion object {
    /** Opens the wizard on the EDT; it returns when the dialog closes. */
    fun show(parent: Project) {
      if (ApplicationManager.getApplication() != null) NewProjectWizard(parent).dialog.isVisible = true
    }
  }
}
