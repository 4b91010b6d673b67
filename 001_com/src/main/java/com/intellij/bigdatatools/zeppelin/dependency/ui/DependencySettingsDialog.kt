/*
 * Loading runs off the EDT: reload fetches the interpreter settings and repositories on a pooled
 * thread, then show fills the dialog's state on the EDT. Edits stay local, in libraries, with the
 * setting ids marked in changed. On OK, each changed setting is sent as a copy carrying its edited
 * list, and then the settings are refreshed.
 */
package com.intellij.bigdatatools.zeppelin.dependency.ui

import com.intellij.bigdatatools.zeppelin.dependency.NoteDependencyManager
import com.intellij.bigdatatools.zeppelin.dependency.collector.builtin.Repository
import com.intellij.bigdatatools.zeppelin.dependency.model.LibraryResolveStatus
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibraryType
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinUiLibrary
import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriver
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import java.awt.BorderLayout
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel

/**
 * The dependencies of the server's interpreters (one interpreter at a time, picked in the box) with the state the
 * server resolved them to, and the repositories they are resolved from. Added and removed dependencies are saved on
 * OK, each changed interpreter setting in one call; the server resolves them again.
 */
class DependencySettingsDialog(private val driver: ZeppelinDriver, private val project: Project) : DialogWrapper(project, true) {
  /**
   * The order of settings matches the combo box items, so the box's selected index picks a
   * setting.
   */
  private var settings: List<InterpreterSettings> = emptyList()
  /**
   * The edited dependency list of each setting, by setting id; the table shows the list of the
   * selected setting.
   */
  private val libraries = mutableMapOf<String, MutableList<ZeppelinUiLibrary>>()
  /**
   * The ids of settings whose list was edited; only these are sent on OK.
   */
  private val changed = mutableSetOf<String>()

  private val interpreterBox = JComboBox<String>()
  private val tableModel = readOnlyModel("dependency.column.library", "dependency.column.excludes", "dependency.column.status")
  private val table = JBTable(tableModel)
  private val repositoriesModel = readOnlyModel("dependency.column.repository", "dependency.column.url")
  private val statusLabel = JLabel(ZepMessagesBundle.message("dependency.loading"))

  init {
    title = ZepMessagesBundle.message("dependency.title", driver.presentableName)
    interpreterBox.addActionListener { showLibraries() }
    // DialogWrapper.init builds the center panel, so it must come after the components above and
    // before any data arrives.
    init()
    reload()
  }

  /**
   * Cells are read-only; the lists change only through the add and remove actions.
   */
  private fun readOnlyModel(vararg keys: String) = object : DefaultTableModel(keys.map { ZepMessagesBundle.message(it) }.toTypedArray(), 0) {
    override fun isCellEditable(row: Int, column: Int): Boolean = false
  }

  /**
   * With nothing selected the index is -1, and getOrNull turns that into null.
   */
  private val selectedSetting: InterpreterSettings?
    get() = settings.getOrNull(interpreterBox.selectedIndex)

  private fun reload() {
    executeOnPooledThread {
      // Both fetches share one runCatching, so if either fails, its message goes to the status
      // label.
      val result = runCatching {
        driver.connectionManager.getInstanceConnection().refreshInterpretersSettings() to driver.connectionManager.api.repositories
      }
      invokeLater {
        result.onSuccess { (loaded, repositories) -> show(loaded, repositories) }
          .onFailure { statusLabel.text = it.message ?: it.toString() }
      }
    }
  }

  private fun show(loaded: List<InterpreterSettings>, repositories: List<Repository>) {
    settings = loaded
    libraries.clear()
    loaded.forEach { setting ->
      libraries[setting.id] = setting.dependencies.map {
        ZeppelinUiLibrary.create(ZeppelinLibrary(it, ZeppelinLibraryType.USER, setting.name), statusOf(setting, it.groupArtifactVersion))
      }.toMutableList()
    }
    interpreterBox.removeAllItems()
    loaded.forEach { interpreterBox.addItem(it.name) }
    // Setting the row count to 0 empties the repositories table before it is refilled.
    repositoriesModel.rowCount = 0
    repositories.forEach { repositoriesModel.addRow(arrayOf(it.name, it.url)) }
    statusLabel.text = ""
    showLibraries()
  }

  /** The server reports a failed resolution on the setting, naming the dependencies it could not fetch. */
  private fun statusOf(setting: InterpreterSettings, coordinates: String): LibraryResolveStatus {
    // A non-string errorReason is treated as no reason, so no dependency is marked FAILED.
    val reason = setting.json["errorReason"]?.takeIf { it.isJsonPrimitive }?.asString
    return when {
      // For example, with status ERROR and reason "failed to fetch g:a:1.0", coordinates "g:a:1.0"
      // give FAILED. Another dependency of the same setting gives SUCCESS. Status READY gives
      // SUCCESS, and any other status gives UNKNOWN.
      setting.status == "ERROR" && reason?.contains(coordinates) == true -> LibraryResolveStatus.FAILED
      setting.status == "READY" || setting.status == "ERROR" -> LibraryResolveStatus.SUCCESS
      else -> LibraryResolveStatus.UNKNOWN
    }
  }

  private fun showLibraries() {
    tableModel.rowCount = 0
    // With no setting selected, the table stays empty.
    val setting = selectedSetting ?: return
    libraries[setting.id].orEmpty().forEach {
      tableModel.addRow(arrayOf(it.library.presentableName, it.excludes.joinToString(", "), it.status.name))
    }
  }

  private fun addLibrary() {
    val setting = selectedSetting ?: return
    val coordinates = Messages.showInputDialog(project, ZepMessagesBundle.message("dependency.add.message"),
                                               ZepMessagesBundle.message("dependency.add.title"), null, null, null)?.trim()
    if (coordinates.isNullOrEmpty()) return
    // The first token is the coordinates and the rest are excludes; "g:a:1.0 x:y z:w" gives
    // library "g:a:1.0" excluding x:y and z:w. Cancel or blank input adds nothing.
    val parts = coordinates.split(Regex("\\s+"))
    libraries.getOrPut(setting.id) { mutableListOf() } +=
      ZeppelinUiLibrary(parts[0], parts.drop(1), ZeppelinLibraryType.USER, LibraryResolveStatus.UNKNOWN, setting.name)
    changed += setting.id
    showLibraries()
  }

  private fun removeLibrary() {
    val setting = selectedSetting ?: return
    // Table rows are added in list order, so the selected row is also the list index. With no
    // selection, nothing is removed.
    val row = table.selectedRow.takeIf { it >= 0 } ?: return
    libraries[setting.id]?.removeAt(row)
    changed += setting.id
    showLibraries()
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(interpreterBox, BorderLayout.NORTH)
    add(ToolbarDecorator.createDecorator(table).setAddAction { addLibrary() }.setRemoveAction { removeLibrary() }.createPanel(),
        BorderLayout.CENTER)
    add(JPanel(BorderLayout()).apply {
      add(JLabel(ZepMessagesBundle.message("dependency.repositories")), BorderLayout.NORTH)
      add(JBScrollPane(JBTable(repositoriesModel)).apply { preferredSize = java.awt.Dimension(400, 80) }, BorderLayout.CENTER)
      add(statusLabel, BorderLayout.SOUTH)
    }, BorderLayout.SOUTH)
  }

  override fun doOKAction() {
    // The updates are built before the dialog closes, while the edited lists are still at hand.
    val updates = settings.filter { it.id in changed }.map { setting ->
      setting.copy(dependencies = libraries[setting.id].orEmpty().map { it.dep })
    }
    super.doOKAction()
    // If nothing changed, no request is sent.
    if (updates.isEmpty()) return
    executeOnPooledThread {
      // Settings are sent one by one, and the first failure stops the rest. The refresh runs
      // either way, so the cached settings follow the server.
      val failure = runCatching { updates.forEach { driver.connectionManager.api.updateInterpreterSetting(it) } }.exceptionOrNull()
      driver.connectionManager.getInstanceConnection().refreshInterpretersSettingsAsync()
      if (failure != null) {
        // The error dialog must be shown on the EDT, since this code runs on a pooled thread.
        invokeLater {
          Messages.showErrorDialog(project, failure.message ?: failure.toString(), ZepMessagesBundle.message("dependency.save.error"))
        }
      }
    }
  }

  companion object {
    fun showDialog(driver: ZeppelinDriver, project: Project) {
      DependencySettingsDialog(driver, project).show()
    }

    /** The libraries of a note's dependency manager (a Databricks note's cluster). */
    fun showDialog(manager: NoteDependencyManager, project: Project) {
      // This overload takes a note's dependency manager and opens a different dialog for its
      // libraries.
      NoteDependenciesDialog(manager, project).show()
    }
  }
}
