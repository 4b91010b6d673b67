/*
 * Shows a note's libraries in a read-only table and lets the user edit that list before it goes
 * back to the NoteDependencyManager. The dialog copies the manager's libraries into a mutable list
 * once, when it is built. Adding and removing change that list, and every change redraws the whole
 * table from it through showLibraries, so table row i always shows libraries[i]. Nothing reaches
 * the manager until OK.
 */
package com.intellij.bigdatatools.zeppelin.dependency.ui

import com.intellij.bigdatatools.zeppelin.dependency.NoteDependencyManager
import com.intellij.bigdatatools.zeppelin.dependency.model.LibraryResolveStatus
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibraryType
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinUiLibrary
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import javax.swing.JComponent
import javax.swing.table.DefaultTableModel

/**
 * The libraries of a note's dependency manager with the state they were resolved to; the user's libraries can be added
 * and removed, and are resolved again on OK.
 */
class NoteDependenciesDialog(private val manager: NoteDependencyManager, private val project: Project) : DialogWrapper(project, true) {
  /**
   * Each status is read once, here. Rows added later start as UNKNOWN, and no row is checked again
   * while the dialog is open.
   */
  private val libraries = manager.getAllLibraries().map { ZeppelinUiLibrary.create(it, statusOf(it)) }.toMutableList()
  private val tableModel = object : DefaultTableModel(arrayOf("dependency.column.library", "dependency.column.excludes",
                                                              "dependency.column.status").map { ZepMessagesBundle.message(it) }.toTypedArray(), 0) {
    // No cell can be edited in place. The list can change only through the toolbar's add and
    // remove actions.
    override fun isCellEditable(row: Int, column: Int): Boolean = false
  }
  private val table = JBTable(tableModel)

  init {
    title = ZepMessagesBundle.message("dependency.settings.title")
    // init() builds the panel from createCenterPanel, so table must already exist at this point.
    // The rows are filled in afterwards.
    init()
    showLibraries()
  }

  private fun statusOf(library: ZeppelinLibrary): LibraryResolveStatus = when {
    // While the manager is still resolving, the results are not final, so every library shows
    // UNKNOWN rather than FAILED.
    manager.isResolving(project) -> LibraryResolveStatus.UNKNOWN
    manager.isLibraryResolved(project, library) -> LibraryResolveStatus.SUCCESS
    else -> LibraryResolveStatus.FAILED
  }

  private fun showLibraries() {
    // Clearing the table and adding every row again keeps row i equal to libraries[i], which
    // removeLibrary relies on.
    tableModel.rowCount = 0
    libraries.forEach { tableModel.addRow(arrayOf(it.library.presentableName, it.excludes.joinToString(", "), it.status.name)) }
  }

  private fun addLibrary() {
    val coordinates = Messages.showInputDialog(project, ZepMessagesBundle.message("dependency.add.message"),
                                               ZepMessagesBundle.message("dependency.add.title"), null, null, null)?.trim()
    if (coordinates.isNullOrEmpty()) return
    // The input is split on runs of whitespace. For example, "a b c" gives the library "a" and the
    // excludes ["b", "c"]; a single token gives no excludes.
    val parts = coordinates.split(Regex("\\s+"))
    libraries += ZeppelinUiLibrary(parts[0], parts.drop(1), ZeppelinLibraryType.USER, LibraryResolveStatus.UNKNOWN)
    showLibraries()
  }

  /** Only the user's libraries can be removed; the others come from the note's interpreter or cluster. */
  private fun removeLibrary() {
    // With no selection, selectedRow is -1 and getOrNull gives null, so the method returns. A
    // selected row that is not of type USER is also ignored.
    val row = table.selectedRow.takeIf { libraries.getOrNull(it)?.type == ZeppelinLibraryType.USER } ?: return
    libraries.removeAt(row)
    showLibraries()
  }

  override fun createCenterPanel(): JComponent =
    ToolbarDecorator.createDecorator(table).setAddAction { addLibrary() }.setRemoveAction { removeLibrary() }.createPanel()

  override fun doOKAction() {
    // super.doOKAction closes the dialog first. updateUserLibs then gets the library of every
    // entry in the list, not only the user's.
    super.doOKAction()
    manager.updateUserLibs(libraries.map { it.library })
  }
}
