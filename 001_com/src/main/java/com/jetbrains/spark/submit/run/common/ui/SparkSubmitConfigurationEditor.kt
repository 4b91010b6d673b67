/*
 * Builds the Swing settings form for a Spark submit configuration and keeps the form in sync with
 * the configuration through a list of reset and apply pairs. Each field helper adds one grid row
 * and one Binding. resetEditorFrom and applyEditorTo then run every binding in the order the rows
 * were created. Optional groups of rows are kept in a map by block type. Their visibility follows
 * RunConfigurationsSettings, which this editor listens to from createEditor until disposeEditor.
 * Subclasses change the form through fileTypes, the selector factories, addHeaderRows and the
 * protected row.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.jetbrains.spark.submit.model.ClusterManagerType
import com.jetbrains.spark.submit.model.DeployModeType
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.AbstractSparkJobRunConfiguration
import com.jetbrains.spark.submit.run.common.SparkSubmitCommandParser
import com.jetbrains.spark.submit.run.common.ui.FileSelector.Companion.withNonEmptyValidator
import com.jetbrains.spark.submit.settings.RunConfigurationBlockType
import com.jetbrains.spark.submit.settings.RunConfigurationsSettings
import com.jetbrains.spark.submit.settings.SettingsChangeListener
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import com.jetbrains.spark.submit.util.SparkSubmitSupportUtils
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

private typealias Configuration = AbstractSparkJobRunConfiguration

/**
 * The settings page of a Spark submit configuration: the main fields, then the optional blocks that the options popup
 * shows or hides (kept in RunConfigurationsSettings). "Import spark-submit command" fills the fields from a pasted command.
 */
open class SparkSubmitConfigurationEditor(protected val project: Project) : SettingsEditor<Configuration>(), SettingsChangeListener {
  companion object {
    /**
     * Minimum width passed to both combo boxes on the page.
     */
    const val MINIMUM_COMBO_BOX_WIDTH = 150
  }

  /**
   * reset copies a configuration's value into a component; apply copies the component's value
   * back.
   */
  private class Binding(val reset: (Configuration) -> Unit, val apply: (Configuration) -> Unit)

  /**
   * Filled only in createEditor, so resetting or applying before that does nothing.
   */
  private val bindings = mutableListOf<Binding>()
  /**
   * mutableMapOf keeps insertion order, so the first value is the first block added to root.
   */
  private val blocks = mutableMapOf<RunConfigurationBlockType, JPanel>()
  /**
   * The configuration last passed to resetEditorFrom; importCommand needs its factory and does
   * nothing while this is null.
   */
  private var edited: Configuration? = null
  /**
   * Kept as a field so the options popup can be placed just below it.
   */
  private val optionsButton = JButton(SparkMessagesBundle.message("settings.options"))

  /** Every file selector of the page, for subclasses that configure them together. */
  protected val selectors = mutableListOf<Any>()

  /**
   * Assigned in createEditor; reading it earlier throws UninitializedPropertyAccessException.
   */
  lateinit var artifactSelector: FileSelector
    private set
  /**
   * The browse button opens a folder chooser.
   */
  val sparkHomeField = TextFieldWithBrowseButton(JBTextField()) { chooseSparkHome() }
  /**
   * The browse button searches the artifact for main classes.
   */
  val classNameField = TextFieldWithBrowseButton(JBTextField()) { findMainClass() }

  /** The types a path of the page may have: local files, build artifacts where the IDE has them, URLs. */
  protected open val fileTypes: List<FileType>
    get() = listOfNotNull(FileType.FILE, FileType.ARTIFACT.takeIf { SparkSubmitSupportUtils.isArtifactSupported() })

  /**
   * An anonymous subclass, so the plain FileSelector behaviour is used unless a subclass overrides
   * this.
   */
  protected open fun createFileSelector(title: String, types: List<FileType>): FileSelector =
    object : FileSelector(project, types, title) {}

  /**
   * Multi-selectors also offer WEB, which no single-path selector built from fileTypes does.
   */
  protected open fun createMultiSelector(label: String, title: String): FileMultiSelector =
    object : FileMultiSelector(project, fileTypes + FileType.WEB, label, title) {
      // For WEB, the user types a URL; if the dialog is cancelled or the text is blank, the result
      // is null, and otherwise the trimmed text is parsed with its scheme.
      override fun selectFilePath(fileType: FileType, prevSelectedPath: String?): FilePath? =
        if (fileType == FileType.WEB) {
          Messages.showInputDialog(project, SparkMessagesBundle.message("settings.url.web.desc"), dialogTitle, null, prevSelectedPath, null)
            ?.takeIf { it.isNotBlank() }?.let { FilePath.fromPathWithScheme(it.trim()) }
        }
        else FileSelector.commonSelectPath(project, fileType, dialogTitle, prevSelectedPath)
    }

  /** Rows added before the main fields (e.g. the SSH configuration). */
  protected open fun addHeaderRows(panel: JPanel) {}

  override fun createEditor(): JComponent {
    val root = JPanel()
    root.layout = BoxLayout(root, BoxLayout.Y_AXIS)
    // Header rows are added first, so they get the lowest grid rows and sit above Spark home.
    val main = form()
    addHeaderRows(main)
    row(main, "settings.spark.home", sparkHomeField)
    bind(sparkHomeField.textField, Configuration::sparkHome)
    // Only the artifact selector gets the non-empty validator, which matches checkConfiguration's
    // rule.
    artifactSelector = pathRow(main, "settings.artifact", Configuration::artifactPath, fileTypes).withNonEmptyValidator(this)
    row(main, "settings.class", classNameField)
    bind(classNameField.textField, Configuration::className)
    text(main, "settings.args", Configuration::artifactArgs)
    val clusterManager = ComboBox(DefaultComboBoxModel(ClusterManagerType.values()), MINIMUM_COMBO_BOX_WIDTH)
    clusterManager.renderer = ClusterManagerTypeRenderer()
    row(main, "settings.cluster.manager", clusterManager)
    // The DefaultComboBoxModel selects its first value, so the cast on apply gets an enum value.
    bindings += Binding({ clusterManager.selectedItem = it.clusterManager }, { it.clusterManager = clusterManager.selectedItem as ClusterManagerType })
    text(main, "settings.master", Configuration::master)
    val deployMode = ComboBox(DefaultComboBoxModel(DeployModeType.values()), MINIMUM_COMBO_BOX_WIDTH)
    deployMode.renderer = DeployModeTypeRenderer()
    row(main, "settings.deploy.mode", deployMode)
    bindings += Binding({ deployMode.selectedItem = it.deployMode }, { it.deployMode = deployMode.selectedItem as DeployModeType })
    text(main, "settings.conf", Configuration::conf, ExpandableTextField())
    val buttons = JPanel()
    optionsButton.addActionListener { showOptionsPopup() }
    buttons.add(optionsButton)
    buttons.add(JButton(SparkMessagesBundle.message("settings.import.command")).apply { addActionListener { importCommand() } })
    // A null label key gives an empty label cell, so the buttons line up in the field column.
    row(main, null, buttons)
    root.add(main)

    block(root, RunConfigurationBlockType.DEPENDENCIES) {
      multi(it, "settings.jars", Configuration::jars)
      multi(it, "settings.files", Configuration::files)
      multi(it, "settings.archives", Configuration::archives)
      multi(it, "settings.py.files", Configuration::pyFiles)
      text(it, "settings.packages", Configuration::packages)
      text(it, "settings.repositories", Configuration::repositories)
      text(it, "settings.exclude.packages", Configuration::excludePackages)
    }
    block(root, RunConfigurationBlockType.DRIVER) {
      text(it, "settings.driver.memory", Configuration::driverMemory)
      text(it, "settings.driver.cores", Configuration::driverCores)
      text(it, "settings.driver.java.options", Configuration::driverJavaOptions)
      multi(it, "settings.driver.library.path", Configuration::driverLibraryPath)
      multi(it, "settings.driver.class.path", Configuration::driverClassPath)
    }
    block(root, RunConfigurationBlockType.EXECUTOR) {
      text(it, "settings.executor.memory", Configuration::executorMemory)
      text(it, "settings.executor.cores", Configuration::executorCores)
      text(it, "settings.num.executors", Configuration::numExecutors)
      text(it, "settings.total.executor.cores", Configuration::totalExecutorCores)
    }
    block(root, RunConfigurationBlockType.KERBEROS) {
      text(it, "settings.principal", Configuration::principal)
      pathRow(it, "settings.keytab", Configuration::keytab, fileTypes)
    }
    block(root, RunConfigurationBlockType.SHELL) {
      text(it, "settings.shell.executor", Configuration::shellExecutor)
      check(it, "settings.interactive", Configuration::isInteractive)
      text(it, "settings.before.script", Configuration::beforeShellScript, ExpandableTextField())
      text(it, "settings.env.params", Configuration::envParams, ExpandableTextField())
      // take(1) keeps only FILE, the first entry of fileTypes, so the work directory is always a
      // local path.
      pathRow(it, "settings.work.directory", Configuration::workDirectoryPath, fileTypes.take(1))
    }
    block(root, RunConfigurationBlockType.ADVANCED) {
      text(it, "settings.queue", Configuration::queue)
      text(it, "settings.proxy.user", Configuration::proxyUser)
      pathRow(it, "settings.properties.file", Configuration::propertiesFile, fileTypes)
      check(it, "settings.verbose", Configuration::verbose)
      check(it, "settings.supervise", Configuration::supervise)
    }
    // Registered after all blocks exist, so a settings change can always find their panels.
    RunConfigurationsSettings.instance.addListener(this)
    // Applies the stored visibility once before the form is first shown.
    updateBlocksVisibility()
    return root
  }

  override fun disposeEditor() {
    RunConfigurationsSettings.instance.removeListener(this)
  }

  override fun resetEditorFrom(configuration: Configuration) {
    // Remembered so that a later importCommand can make a template from the same factory.
    edited = configuration
    bindings.forEach { it.reset(configuration) }
  }

  override fun applyEditorTo(configuration: Configuration) {
    bindings.forEach { it.apply(configuration) }
  }

  override fun visibleBlocksChanged() = updateBlocksVisibility()

  /**
   * Shows or hides each block panel from the settings, then relayouts their common parent, which
   * is root; before createEditor the map is empty and nothing happens.
   */
  fun updateBlocksVisibility() {
    for ((type, panel) in blocks) panel.isVisible = RunConfigurationsSettings.instance.isBlockVisible(type)
    blocks.values.firstOrNull()?.parent?.let {
      it.revalidate()
      it.repaint()
    }
  }

  /** The blocks with a check mark for each shown one; choosing one shows or hides it. */
  fun showOptionsPopup() {
    // One action for every block type, given this editor so it can change the block's visibility.
    val actions = RunConfigurationBlockType.values().map { BlockVisibilityAction(it, this, it.title) }
    val menu = ActionManager.getInstance().createActionPopupMenu("SparkSubmitOptions", DefaultActionGroup())
    PopupMenuUtils.populate(menu, actions, DataContext.EMPTY_CONTEXT)
    // JPopupMenu.show needs its invoker on screen, so the menu is shown only while the button is
    // showing.
    if (optionsButton.isShowing) menu.component.show(optionsButton, 0, optionsButton.height)
  }

  /** Fills the page from a pasted spark-submit command line (the fields it does not name keep their values). */
  fun importCommand(command: String? = null) {
    // Callers may pass the command text; otherwise it is asked for, and Cancel gives null.
    val text = command ?: Messages.showInputDialog(project, SparkMessagesBundle.message("settings.import.command.desc"),
                                                   SparkMessagesBundle.message("settings.import.command"), null, "", null)
    if (text.isNullOrBlank()) return
    // A fresh template from the edited configuration's factory; if there is none, or it is of
    // another class, the import stops.
    val configuration = edited?.factory?.createTemplateConfiguration(project) as? Configuration ?: return
    // The form is copied first, so options the command lacks keep their form values; the parser
    // then sets the named ones, and the form is refilled from the result. The edited configuration
    // stays untouched until the form is applied.
    applyEditorTo(configuration)
    SparkSubmitCommandParser(text, configuration).parse()
    bindings.forEach { it.reset(configuration) }
  }

  private fun chooseSparkHome() {
    val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor().withTitle(SparkMessagesBundle.message("settings.spark.home"))
    // Cancelling the chooser returns null and leaves the field as it was.
    FileChooser.chooseFile(descriptor, project, null)?.let { sparkHomeField.text = it.path }
  }

  /** Lists the main classes of the application jar and puts the chosen one in the class field. */
  private fun findMainClass() {
    // Artifact paths and blank paths cannot be searched, so the method returns silently for them.
    val path = artifactSelector.path.takeIf { it.type != FileType.ARTIFACT && !it.isBlank() }?.path ?: return
    val title = SparkMessagesBundle.message("settings.class.find")
    // Runs the search as a modal progress task; any exception it throws is shown as an error
    // dialog instead.
    val classes = try {
      ProgressManager.getInstance().run(FindMainMethodsTask(path, project, title))
    }
    catch (e: Exception) {
      Messages.showErrorDialog(project, e.message ?: e.toString(), title)
      return
    }
    if (classes.isEmpty()) {
      Messages.showErrorDialog(project, SparkMessagesBundle.message("settings.class.none", path), title)
      return
    }
    // With one class, it is taken directly; otherwise each class is a dialog button. Closing the
    // dialog returns -1, and getOrNull(-1) leaves the field unchanged.
    val index = if (classes.size == 1) 0 else Messages.showDialog(project, title, title, classes.toTypedArray(), 0, null)
    classes.getOrNull(index)?.let { classNameField.text = it }
  }

  private fun form(): JPanel = JPanel(GridBagLayout())

  private fun row(panel: JPanel, labelKey: String?, component: JComponent) {
    // Each row adds two components, so rows sit at gridy 0, 2, 4 and so on; the empty rows between
    // them take no height.
    val y = panel.componentCount
    val c = GridBagConstraints().apply { gridy = y; insets = Insets(2, 4, 2, 4); anchor = GridBagConstraints.WEST }
    panel.add(JLabel(labelKey?.let { SparkMessagesBundle.message(it) } ?: ""), c.apply { gridx = 0 })
    // The cloned constraints keep the label's column 0, while the field takes column 1 and all
    // spare width.
    panel.add(component, (c.clone() as GridBagConstraints).apply { gridx = 1; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL })
  }

  /**
   * For subclasses: adds a labelled row and joins its binding to the same reset and apply order.
   */
  protected fun row(panel: JPanel, labelKey: String, component: JComponent, reset: (Configuration) -> Unit, apply: (Configuration) -> Unit) {
    row(panel, labelKey, component)
    bindings += Binding(reset, apply)
  }

  /**
   * Blocks are added to root in call order, which is their order on screen, and each gets a titled
   * border.
   */
  private fun block(root: JPanel, type: RunConfigurationBlockType, fill: (JPanel) -> Unit) {
    val panel = form()
    panel.border = BorderFactory.createTitledBorder(type.title)
    fill(panel)
    blocks[type] = panel
    root.add(panel)
  }

  private fun bind(field: JTextComponent, property: KMutableProperty1<Configuration, String>) {
    // Apply trims the text, so "  4g " is stored as "4g"; reset writes the stored value back as it
    // is.
    bindings += Binding({ field.text = property.get(it) }, { property.set(it, field.text.trim()) })
  }

  /**
   * A field given by the caller replaces the default single-line text field.
   */
  private fun text(panel: JPanel, labelKey: String, property: KMutableProperty1<Configuration, String>, field: JTextComponent = JBTextField()) {
    row(panel, labelKey, field)
    bind(field, property)
  }

  private fun check(panel: JPanel, labelKey: String, property: KMutableProperty1<Configuration, Boolean>) {
    val box = JCheckBox()
    row(panel, labelKey, box, { box.isSelected = property.get(it) }, { property.set(it, box.isSelected) })
  }

  /**
   * Also records the selector in selectors and returns it, so the caller can configure it further.
   */
  private fun pathRow(panel: JPanel, labelKey: String, property: KMutableProperty1<Configuration, FilePath>, types: List<FileType>): FileSelector {
    val selector = createFileSelector(SparkMessagesBundle.message(labelKey), types)
    selectors += selector
    row(panel, labelKey, selector, { selector.path = property.get(it) }, { property.set(it, selector.path) })
    return selector
  }

  private fun multi(panel: JPanel, labelKey: String, property: KMutableProperty1<Configuration, List<FilePath>>) {
    // The same message serves as both the label and the dialog title.
    val selector = createMultiSelector(SparkMessagesBundle.message(labelKey), SparkMessagesBundle.message(labelKey))
    selectors += selector
    // Only the selector's text field goes into the grid; the binding replaces the whole list on
    // each reset or apply.
    row(panel, labelKey, selector.textField, { selector.files = property.get(it) }, { property.set(it, selector.files) })
  }
}
