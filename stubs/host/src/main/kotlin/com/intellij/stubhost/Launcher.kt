// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.impl.status.widget.StatusBarEditorBasedWidgetFactory
import com.intellij.ssh.config.unified.SshConfigurationsConfigurable
import kotlinx.coroutines.CoroutineScope
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTabbedPane
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.Timer
import javax.swing.border.EmptyBorder
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/**
 * Starts the stand-in host: reads plugin.xml, opens a project window on a folder and opens the files given after it.
 * Arguments: the folder, then files to open. Settings live under the idea.config.path folder (default: .bdt-host/config in the home folder).
 */
object Launcher {
  private val LOG = Logger.getInstance(Launcher::class.java)

  @JvmStatic
  fun main(args: Array<String>) {
    val folder = Path.of(args.getOrNull(0) ?: ".")
    val window = start(folder, args.drop(1).map { Path.of(it) })
    window.exitOnClose = true
    Runtime.getRuntime().addShutdownHook(Thread { if (window.isOpen) Host.saveAll() })
  }

  /** Opens a project window on the folder; call from any thread but the EDT (it waits for the startup activities). */
  @JvmStatic
  fun start(folder: Path, files: List<Path> = emptyList()): ProjectWindow {
    ApplicationManager.getApplication()
    val project = HostProjects.openProject(folder)
    if (Host.plugin.extensions("com.intellij.httpRequestHandler").isNotEmpty()) org.jetbrains.ide.BuiltInServerManager.getInstance().waitForStart()
    var window: ProjectWindow? = null
    onEdt { window = ProjectWindow(project) }
    try {
      project.getService(HostStartup::class.java).runActivities().get(2, TimeUnit.MINUTES)
    }
    catch (t: Throwable) {
      LOG.error("Startup activities did not finish", t)
    }
    onEdt { files.forEach { window!!.openFile(it) } }
    return window!!
  }

  /** The errors logged so far (Logger.error and failures to create what plugin.xml names). */
  @JvmStatic
  fun failures(): List<String> = HostLog.failures()

  @JvmStatic
  fun saveAll() = Host.saveAll()

  /** Saves and disposes the application; the next use reads the settings from disk again. */
  @JvmStatic
  fun restart() = Host.restart()

  /**
   * Creates every class plugin.xml names, for the project of the window: services, extensions, listeners, actions,
   * tool window contents, configurables and their components. Returns what it created, by kind.
   */
  @JvmStatic
  fun createAll(window: ProjectWindow): Map<String, List<Any>> {
    val project = window.project
    val plugin = Host.plugin
    val loader = Launcher::class.java.classLoader
    val result = LinkedHashMap<String, MutableList<Any>>()
    fun add(kind: String, value: Any?) {
      if (value != null) result.getOrPut(kind) { mutableListOf() }.add(value)
    }
    for (decl in plugin.services) {
      try {
        val cls = Class.forName(decl.serviceInterface ?: decl.implementation, true, loader)
        add("services", if (decl.level == "app") ApplicationManager.getApplication().getService(cls) else project.getService(cls))
      }
      catch (t: Throwable) {
        LOG.error("Cannot create service ${decl.implementation}", t)
      }
    }
    val handled = setOf("com.intellij.applicationService", "com.intellij.projectService", "com.intellij.toolWindow",
                        "com.intellij.applicationConfigurable", "com.intellij.projectConfigurable")
    for (point in plugin.extensions.map { it.point }.distinct() - handled) {
      Extensions.extensions(point).forEach { add("extensions", it) }
    }
    for (l in plugin.listeners) {
      try {
        add("listeners", ServiceContainer.instantiate(Class.forName(l.className, true, loader), project))
      }
      catch (t: Throwable) {
        LOG.error("Cannot create listener ${l.className}", t)
      }
    }
    PluginRegistrar.registeredIds.forEach { add("actions", ActionManager.getInstance().getAction(it)) }
    onEdt {
      window.toolWindows.toolWindows.values.forEach {
        it.ensureContent()
        add("toolWindows", it.factory)
      }
      for (node in SettingsDialog.configurables(project)) {
        val configurable = node.configurable() ?: continue
        add("configurables", configurable)
        try {
          configurable.createComponent()
          configurable.reset()
        }
        catch (t: Throwable) {
          LOG.error("Configurable ${node.displayName}: createComponent failed", t)
        }
        finally {
          configurable.disposeUIResources()
        }
      }
    }
    return result
  }

  @JvmStatic
  fun onEdt(block: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) block() else SwingUtilities.invokeAndWait(block)
  }
}

/** The project window: menus, tool windows as tabs beside the editor area, a status line with running tasks. */
class ProjectWindow(val project: Project) {
  val frame = JFrame("${project.name} - ${project.basePath}")
  val toolWindows: HostToolWindowManager = project.getService(HostToolWindowManager::class.java)
  val editors: HostEditors = project.getService(HostEditors::class.java)
  private val leftTabs = JTabbedPane(JTabbedPane.LEFT)
  private val bottomTabs = JTabbedPane(JTabbedPane.BOTTOM)
  private val status = JLabel(" ")
  var exitOnClose = false
  private var statusTimer: Timer? = null
  @Volatile
  var isOpen = true
    private set

  init {
    frame.rootPane.putClientProperty(ActionUi.PROJECT_PROPERTY, project)
    HostKeymap.install()
    frame.jMenuBar = menuBar()
    for (window in toolWindows.toolWindows.values) {
      // Every window whose anchor is not horizontal lands in the left tabs, so right-anchored tool
      // windows show on the left here, while the IDE gives each side its own stripe.
      val tabs = if (window.anchor.isHorizontal) bottomTabs else leftTabs
      tabs.addTab(window.stripeTitle, window.icon, window.component)
      window.onShow = { tabs.selectedComponent = it.component }
      window.onChange = { w -> tabs.indexOfComponent(w.component).takeIf { it >= 0 }?.let { tabs.setTitleAt(it, w.stripeTitle) } }
    }
    val showSelected = { tabs: JTabbedPane ->
      toolWindows.toolWindows.values.firstOrNull { it.component === tabs.selectedComponent }?.show()
    }
    leftTabs.addChangeListener { showSelected(leftTabs) }
    bottomTabs.addChangeListener { showSelected(bottomTabs) }
    var center: Component = editors.component
    if (bottomTabs.tabCount > 0) center = JSplitPane(JSplitPane.VERTICAL_SPLIT, center, bottomTabs).apply { resizeWeight = 0.7 }
    if (leftTabs.tabCount > 0) center = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, center).apply { resizeWeight = 0.3 }
    frame.contentPane.add(center, BorderLayout.CENTER)
    status.border = EmptyBorder(2, 6, 2, 6)
    frame.contentPane.add(JPanel(BorderLayout()).also { bar ->
      bar.add(status, BorderLayout.CENTER)
      bar.add(statusWidgets(), BorderLayout.EAST)
    }, BorderLayout.SOUTH)
    statusTimer = Timer(300) {
      val running = ProgressManager.getInstance().runningIndicators
      // Shows the first running indicator only, as text plus percent and with no cancel button,
      // which the IDE's status bar offers for background tasks.
      status.text = running.firstOrNull()?.let { (it.text ?: "") + if (it.isIndeterminate) "" else " ${(it.fraction * 100).toInt()}%" } ?: " "
    }.apply { start() }
    frame.defaultCloseOperation = JFrame.DO_NOTHING_ON_CLOSE
    frame.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = close()
    })
    frame.size = Dimension(1200, 800)
    frame.setLocationRelativeTo(null)
    frame.isVisible = true
    showSelected(leftTabs)
    showSelected(bottomTabs)
  }

  /** The widgets of the registered status bar widget factories, following the selected editor. */
  private fun statusWidgets(): JPanel {
    val panel = JPanel(FlowLayout(FlowLayout.RIGHT, 6, 0))
    // Only editor-based factories are used, and only widgets that are CustomStatusBarWidget get
    // shown. Each is created without asking the factory's isAvailable or the user's widget
    // settings, which the IDE checks first, and the coroutine scope it receives is never cancelled
    // here.
    for (factory in Extensions.extensions("com.intellij.statusBarWidgetFactory").filterIsInstance<StatusBarEditorBasedWidgetFactory>()) {
      val widget = factory.createWidget(project, CoroutineScope(EmptyCoroutineContext))
      Disposer.register(project, widget)
      widget.install(HostStatusBar(project))
      (widget as? CustomStatusBarWidget)?.let { panel.add(it.component) }
    }
    return panel
  }

  fun openFile(path: Path) {
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path.toAbsolutePath())
    if (file == null) JOptionPane.showMessageDialog(frame, "No such file: $path", "Open", JOptionPane.ERROR_MESSAGE)
    else editors.openFile(file, true)
  }

  /** Saves the settings, closes the project and the window. */
  fun close() {
    if (!isOpen) return
    isOpen = false
    statusTimer?.stop()
    Host.saveAll()
    HostProjects.closeProject(project)
    frame.dispose()
    if (exitOnClose) {
      Host.restart()
      System.exit(0)
    }
  }

  private fun menuBar(): JMenuBar {
    val bar = JMenuBar()
    val manager = ActionManager.getInstance()
    val file = JMenu("File")
    file.add(JMenuItem("Open...").apply {
      addActionListener {
        val chooser = JFileChooser(project.basePath)
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) openFile(chooser.selectedFile.toPath())
      }
    })
    file.add(JMenuItem("New Project...").apply { addActionListener { NewProjectWizard.show(project) } })
    file.add(JMenuItem("Settings...").apply { addActionListener { SettingsDialog.show(project, null) } })
    val hostMenus = LinkedHashMap<String, JMenu>()
    hostMenus["FileMenu"] = file
    hostMenus["RunMenu"] = HostRunner.menu(project)
    for ((id, title) in PluginRegistrar.platformMenus) {
      val menu = hostMenus.getOrPut(id) { JMenu(title) }
      val group = manager.getAction(id) as? ActionGroup
      if (group != null) {
        val extra = JMenu()
        // The platform groups' children are copied into the menu once, when the bar is built,
        // while the IDE rebuilds main menu groups and updates their actions each time a menu
        // opens.
        ActionUi.fillMenu(extra, group, ActionPlaces.MAIN_MENU, frame.rootPane)
        if (menu.itemCount > 0 && extra.itemCount > 0) menu.addSeparator()
        extra.menuComponents.forEach { menu.add(it) }
      }
    }
    file.addSeparator()
    file.add(JMenuItem("Exit").apply { addActionListener { close() } })
    hostMenus.values.filter { it.itemCount > 0 }.forEach { bar.add(it) }
    // Groups plugin.xml adds to other host groups (popups, toolbars) and its top-level groups no group holds.
    val placed = PluginRegistrar.hostGroupIds.flatMap { id ->
      (manager.getAction(id) as? ActionGroup)?.getChildren(null)?.toList() ?: emptyList()
    }.toSet()
    val others = JMenu("Actions")
    for (id in PluginRegistrar.hostGroupIds - PluginRegistrar.platformMenus.keys) addGroupMenu(others, id, manager)
    for (id in PluginRegistrar.registeredIds) {
      val action = manager.getAction(id)
      if (action is ActionGroup && action !in placed && !isChildOfRegisteredGroup(action, manager)) addGroupMenu(others, id, manager)
    }
    if (others.itemCount > 0) bar.add(others)
    return bar
  }

  private fun isChildOfRegisteredGroup(action: Any, manager: ActionManager) = PluginRegistrar.registeredIds.any { id ->
    (manager.getAction(id) as? ActionGroup)?.let { g -> g !== action && g.getChildren(null).contains(action) } == true
  }

  private fun addGroupMenu(menu: JMenu, id: String, manager: ActionManager) {
    val group = manager.getAction(id) as? ActionGroup ?: return
    val sub = JMenu(group.templatePresentation.text ?: id)
    sub.addMenuListener(object : javax.swing.event.MenuListener {
      override fun menuSelected(e: javax.swing.event.MenuEvent) = ActionUi.fillMenu(sub, group, id, frame.rootPane)
      override fun menuDeselected(e: javax.swing.event.MenuEvent) {}
      override fun menuCanceled(e: javax.swing.event.MenuEvent) {}
    })
    menu.add(sub)
  }
}

/** File > Settings: the configurables of plugin.xml in a tree, each showing its createComponent(). */
object SettingsDialog {
  private val LOG = Logger.getInstance(SettingsDialog::class.java)

  class Node(val id: String, val displayName: String, val parentId: String?, private val create: () -> Configurable?) {
    private var instance: Configurable? = null
    private var created = false

    fun configurable(): Configurable? {
      if (!created) {
        created = true
        instance = try {
          create()
        }
        catch (t: Throwable) {
          LOG.error("Cannot create configurable $id", t)
          null
        }
      }
      return instance
    }

    override fun toString() = displayName
  }

  fun configurables(project: Project?): List<Node> {
    val loader = SettingsDialog::class.java.classLoader
    val nodes = mutableListOf<Node>()
    for (point in listOf("com.intellij.applicationConfigurable", "com.intellij.projectConfigurable")) {
      for (ext in Host.plugin.extensions(point)) {
        val instance = ext["instance"]
        val provider = ext["provider"]
        val id = ext["id"] ?: instance ?: provider ?: continue
        // Reads only id, instance, provider, displayName, key and parentId. The IDE also places
        // pages by groupId and looks key up in the named resource bundle, whereas here the key
        // itself becomes the page name.
        nodes.add(Node(id, ext["displayName"] ?: ext["key"] ?: id, ext["parentId"]) {
          val projectArg = if (point.endsWith("projectConfigurable")) project else null
          when {
            instance != null -> ServiceContainer.instantiate(Class.forName(instance, true, loader), projectArg) as Configurable
            else -> {
              // Calls createConfigurable without first asking canCreateConfigurable, which the IDE
              // checks so that a provider can hide its page.
              val p = ServiceContainer.instantiate(Class.forName(provider!!, true, loader), projectArg)
              p.javaClass.getMethod("createConfigurable").invoke(p) as Configurable?
            }
          }
        })
      }
    }
    nodes.add(Node(SshConfigurationsConfigurable.ID, SshConfigurationsConfigurable.DISPLAY_NAME, null) { SshConfigurationsConfigurable() })
    return nodes
  }

  /** The words of the registered searchable option contributors, by the id of the page they find. */
  fun searchableOptions(): Map<String, List<String>> {
    val options = LinkedHashMap<String, MutableList<String>>()
    val processor = object : SearchableOptionProcessor() {
      override fun addOptions(text: String?, path: String?, hit: String?, configurableId: String, configurableDisplayName: String?,
                              applyStemming: Boolean) {
        // Stores text, hit and path whole and ignores applyStemming, so the search matches
        // substrings, while the IDE's processor splits option text into words and stems them when
        // asked.
        options.getOrPut(configurableId) { mutableListOf() } += listOfNotNull(text, hit, path)
      }
    }
    for (contributor in Extensions.extensions("com.intellij.searchableOptionContributor").filterIsInstance<SearchableOptionContributor>()) {
      try {
        contributor.processOptions(processor)
      }
      catch (t: Throwable) {
        LOG.error("Searchable options of ${contributor.javaClass.name} failed", t)
      }
    }
    return options
  }

  fun show(project: Project?, nameToSelect: String?) {
    val nodes = configurables(project)
    val dialog = JDialog(null as java.awt.Frame?, "Settings", true)
    val root = DefaultMutableTreeNode("Settings")
    val model = DefaultTreeModel(root)
    val tree = JTree(model).apply { isRootVisible = false }
    val options by lazy { searchableOptions() }
    val search = JTextField().apply { toolTipText = "Search settings: page names and their options" }
    // Rebuilds the tree from the pages that the search text finds (all pages when it is empty) and the pages above them.
    fun filter(query: String, select: Node?) {
      val found = nodes.filter { node ->
        query.isBlank() || node.displayName.contains(query, true) || options[node.id].orEmpty().any { it.contains(query, true) }
      }
      val visible = found.flatMap { node -> generateSequence(node) { n -> nodes.firstOrNull { it.id == n.parentId } } }.toSet()
      root.removeAllChildren()
      val treeNodes = nodes.filter { it in visible }.associateWith { DefaultMutableTreeNode(it) }
      for ((node, treeNode) in treeNodes) (treeNodes.entries.firstOrNull { it.key.id == node.parentId }?.value ?: root).add(treeNode)
      model.reload()
      for (i in 0 until tree.rowCount) tree.expandRow(i)
      (treeNodes[select ?: found.firstOrNull()?.takeIf { query.isNotBlank() }] ?: root.firstLeaf.takeIf { it != root })
        ?.let { tree.selectionPath = TreePath(it.path) }
    }
    search.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = filter(search.text, null)
      override fun removeUpdate(e: DocumentEvent) = filter(search.text, null)
      override fun changedUpdate(e: DocumentEvent) = filter(search.text, null)
    })
    val cards = JPanel(CardLayout())
    val shown = LinkedHashMap<Node, Configurable>()
    tree.addTreeSelectionListener {
      val node = (tree.lastSelectedPathComponent as? DefaultMutableTreeNode)?.userObject as? Node ?: return@addTreeSelectionListener
      val configurable = node.configurable()
      if (configurable != null && node !in shown) {
        val component = try {
          configurable.createComponent().also { configurable.reset() }
        }
        catch (t: Throwable) {
          LOG.error("Configurable ${node.displayName}: createComponent failed", t)
          null
        }
        shown[node] = configurable
        cards.add(JScrollPane(component ?: JLabel("No settings panel")), node.id)
      }
      (cards.layout as CardLayout).show(cards, node.id)
    }
    fun applyAll(): Boolean {
      for ((node, configurable) in shown) {
        try {
          if (configurable.isModified) configurable.apply()
        }
        catch (e: ConfigurationException) {
          Messages.showErrorDialog(dialog, e.message, e.title)
          return false
        }
        catch (t: Throwable) {
          LOG.error("Configurable ${node.displayName}: apply failed", t)
          return false
        }
      }
      Host.saveAll()
      return true
    }
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton("OK").apply { addActionListener { if (applyAll()) dialog.dispose() } })
    buttons.add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
    buttons.add(JButton("Apply").apply { addActionListener { applyAll() } })
    val left = JPanel(BorderLayout()).apply {
      add(search, BorderLayout.NORTH)
      add(JScrollPane(tree), BorderLayout.CENTER)
    }
    dialog.contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, cards).apply { dividerLocation = 220 }, BorderLayout.CENTER)
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    dialog.size = Dimension(900, 600)
    dialog.setLocationRelativeTo(null)
    filter("", nodes.firstOrNull { it.displayName == nameToSelect || it.id == nameToSelect })
    dialog.isVisible = true
    shown.values.forEach { it.disposeUIResources() }
  }

  /** One configurable in a modal dialog; true after OK with apply() done. */
  fun editConfigurable(parent: Component?, configurable: Configurable): Boolean {
    val dialog = JDialog(parent?.let { SwingUtilities.getWindowAncestor(it) }, configurable.displayName, java.awt.Dialog.ModalityType.APPLICATION_MODAL)
    var ok = false
    val component = configurable.createComponent()
    configurable.reset()
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton("OK").apply {
      addActionListener {
        try {
          if (configurable.isModified) configurable.apply()
          ok = true
          dialog.dispose()
        }
        catch (e: ConfigurationException) {
          Messages.showErrorDialog(dialog, e.message, e.title)
        }
      }
    })
    buttons.add(JButton("Cancel").apply { addActionListener { dialog.dispose() } })
    dialog.contentPane.add(JScrollPane(component), BorderLayout.CENTER)
    dialog.contentPane.add(buttons, BorderLayout.SOUTH)
    dialog.pack()
    dialog.setLocationRelativeTo(parent)
    dialog.isVisible = true
    configurable.disposeUIResources()
    if (ok) Host.saveAll()
    return ok
  }
}
