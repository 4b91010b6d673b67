package com.jetbrains.bigdatatools.common.rfs

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.stubhost.ActionUi
import com.intellij.stubhost.HostProjects
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionPlaces
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.TestingInProcess
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.rfs.projectview.pane.RfsPane
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.rfs.settings.local.RfsLocalConnectionData
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import java.awt.Component
import java.awt.Container
import java.io.File
import java.nio.file.Files
import com.intellij.ui.PopupHandler
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPopupMenu
import javax.swing.MenuSelectionManager
import javax.swing.SwingUtilities
import javax.swing.tree.TreePath

/**
 * A temporary folder with a local-folder connection and its driver.
 */
class LocalFolder(name: String = "rfs") {
  val root: File = Files.createTempDirectory(name).toFile()
  val connection = RfsLocalConnectionData(root.absolutePath).apply { this.name = name }
  val driver = connection.createDriver(null, isTest = true) as LocalDriver

  init {
    driver.refreshConnection(true)
  }

  fun file(path: String, text: String = path): File = File(root, path).apply {
    parentFile.mkdirs()
    writeText(text)
  }

  fun path(path: String) = driver.createRfsPath(path)

  fun info(path: String) = driver.getFileStatus(path(path), true).resultOrThrow()!!
}

fun context(choice: RfsCopyMoveContext.OverwriteChoice = RfsCopyMoveContext.OverwriteChoice.OVERWRITE) =
  RfsCopyMoveContext(null, null).apply { overwriteQuestion = { choice } }

fun <T> onEdt(body: () -> T): T {
  var result: Result<T>? = null
  SwingUtilities.invokeAndWait { result = runCatching(body) }
  return result!!.getOrThrow()
}

fun waitFor(what: String, timeoutMillis: Long = 10_000, pollMillis: Long = 50, condition: () -> Boolean) {
  val deadline = System.currentTimeMillis() + timeoutMillis
  while (!condition()) {
    if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what")
    Thread.sleep(pollMillis)
  }
}

/** The component and all components inside it. */
fun components(root: Component): List<Component> =
  listOf(root) + ((root as? Container)?.components?.flatMap { components(it) } ?: emptyList())

/**
 * Deletes [file] as the pane's Delete does, its folder listed in the tree before; gives the names the tree then lists
 * there (the children its driver's file info manager holds).
 */
fun deleteShown(file: FileInfo): List<String> {
  val parent = file.path.parent!!
  file.driver.fileInfoManager.getChildrenResult(parent, true)
  file.deleteAsync().resultOrThrow().safeExecute(EmptyProgressIndicator())?.let { throw it }
  return file.driver.fileInfoManager.getCachedChildren(parent)!!.resultOrThrow().fileInfos.orEmpty().map { it.name }
}

/** Clicks "Test Connection" on [conn]'s settings page; gives the status the page then shows and its tool tip (the error). */
fun testOnSettingsPage(project: Project, conn: ConnectionData): String {
  val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.newData().javaClass == conn.javaClass }
  val configurable = onEdt { conn.createConfigurable(project, group) }
  try {
    val page = onEdt { configurable.createComponent().also { configurable.reset() } }
    val all = onEdt { components(page) }
    val button = all.filterIsInstance<JButton>().single { it.text == MessagesBundle.message("connection.test.button") }
    val status = all[all.indexOf(button) + 1] as JLabel
    onEdt { button.doClick() }
    waitFor("the test result", 60_000) { onEdt { status.text.isNotEmpty() && status.text != TestingInProcess.shortDescription } }
    return onEdt { listOfNotNull(status.text, status.toolTipText).joinToString(" ") }
  }
  finally {
    onEdt { configurable.disposeUIResources() }
  }
}

/**
 * A project with the given local-folder connections and the main tool window's pane on them; actions run as the
 * pane's popup menu runs them.
 */
class PaneFixture(vararg val folders: LocalFolder) : AutoCloseable {
  private val manager = RfsConnectionDataManager.getInstance()!!
  val project = HostProjects.openProject(Files.createTempDirectory("project"))

  init {
    folders.forEach { manager.addConnection(null, it.connection) }
  }

  val pane: RfsPane = onEdt { RfsPane(project) }

  fun driver(folder: LocalFolder) = DriverManager.getDriverById(project, folder.connection.innerId)!!

  /** The tree path of [path] in [folder]'s connection, with the file infos on the way loaded. */
  fun treePath(folder: LocalFolder, path: String): TreePath {
    val driver = driver(folder)
    val rfsPath = folder.path(path)
    driver.fileInfoManager.getFileInfo(driver.root, false)
    generateSequence(rfsPath.parent) { it.parent }.forEach { driver.fileInfoManager.getChildrenResult(it, true) }
    return pane.treeModel.getTreePath(folder.connection.innerId, rfsPath)!!
  }

  fun select(vararg paths: Pair<LocalFolder, String>) {
    val treePaths = paths.map { (folder, path) -> treePath(folder, path) }
    onEdt { pane.tree.selectionPaths = treePaths.toTypedArray() }
  }

  private var frame: JFrame? = null

  /** The pane's popup menu, as a right click on the tree in a window shows it. */
  fun popup(): JPopupMenu = onEdt {
    if (frame == null) frame = JFrame().apply { contentPane.add(pane.component); pack(); isVisible = true }
    pane.tree.mouseListeners.filterIsInstance<PopupHandler>().single().invokePopup(pane.tree, 0, 0)
    MenuSelectionManager.defaultManager().selectedPath[0] as JPopupMenu
  }

  /** Updates and, when enabled, performs the action; returns the presentation of the update. */
  fun perform(actionId: String, place: String = RfsActionPlaces.RFS_PANE_POPUP): Presentation = onEdt {
    val action = ActionManager.getInstance().getAction(actionId)
    val presentation = action.templatePresentation.clone()
    ActionUi.perform(action, presentation, place, pane.tree, null)
    presentation
  }

  override fun close() {
    onEdt {
      MenuSelectionManager.defaultManager().clearSelectedPath()
      frame?.dispose()
      Disposer.dispose(pane)
    }
    HostProjects.closeProject(project, false)
    folders.forEach { manager.removeConnection(null, it.connection) }
  }
}
