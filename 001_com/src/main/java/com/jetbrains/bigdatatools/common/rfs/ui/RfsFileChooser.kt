/*
 * Dialog that shows one driver at a time in a tree backed by a SmartDriverRfsTreeModel with
 * load-more nodes. A combo box switches drivers when there is more than one. Switching disposes
 * the old model and builds a new one tied to the dialog's disposable; the preset path is selected
 * only for the preselected driver. OK is enabled while the selection has at least one info the
 * descriptor accepts, and showAndGetResult returns those infos.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.tree.SmartDriverRfsTreeModel
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.rfs.util.RfsUtil
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.TreeSelectionModel

/**
 * Picks files of one of [drivers] in a tree; [preselectedPath] of [preselectedDriver] is selected first.
 */
open class RfsFileChooser(title: String,
                          val project: Project,
                          private val preselectedDriver: Driver,
                          private val preselectedPath: String,
                          private val descriptor: RfsChooserDescriptor,
                          private val drivers: List<Driver>) : DialogWrapper(project, true) {
  private val driverBox = ComboBox(drivers.toTypedArray())
  private val tree = Tree()
  private var model: SmartDriverRfsTreeModel? = null

  init {
    this.title = title
    // Set before the listener is added, so it does not trigger showDriver; the first model is
    // built explicitly below.
    driverBox.selectedItem = preselectedDriver
    // With a single driver the box is hidden.
    driverBox.isVisible = drivers.size > 1
    // Items that are not drivers are ignored.
    driverBox.addActionListener { showDriver(driverBox.selectedItem as? Driver ?: return@addActionListener) }
    tree.selectionModel.selectionMode = if (descriptor.multipleSelection) TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
    else TreeSelectionModel.SINGLE_TREE_SELECTION
    // OK follows the filtered selection, so selecting only rejected or unloaded nodes keeps it
    // disabled.
    tree.addTreeSelectionListener { isOKActionEnabled = selectedFiles().isNotEmpty() }
    showDriver(preselectedDriver)
    // DialogWrapper.init builds the panels, which need the box and tree set up above.
    init()
  }

  private fun showDriver(driver: Driver) {
    // The previous model is disposed first, so it stops listening to its driver.
    model?.let { Disposer.dispose(it) }
    // Also registered with the dialog, so the last model is disposed when the dialog closes.
    val newModel = SmartDriverRfsTreeModel(project, driver.root, driver, true).also { Disposer.register(disposable, it) }
    model = newModel
    tree.model = newModel
    // Switching back to the preselected driver selects the path again; a blank path selects
    // nothing.
    if (driver == preselectedDriver && preselectedPath.isNotBlank()) {
      RfsUtil.select(driver.externalId, driver.createRfsPath(preselectedPath), tree)
    }
  }

  /**
   * Nodes without loaded info are left out, then the descriptor filters the rest; no selection
   * gives an empty list.
   */
  private fun selectedFiles(): List<FileInfo> =
    tree.selectionPaths?.mapNotNull { DriverRfsTreeUtil.getLastDriverNode(it)?.fileInfo }?.filter { descriptor.canChoose(it) } ?: emptyList()

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(driverBox, BorderLayout.NORTH)
    add(JBScrollPane(tree), BorderLayout.CENTER)
    preferredSize = Dimension(500, 400)
  }

  /**
   * The chosen files, or null when the dialog is cancelled.
   */
  fun showAndGetResult(): List<FileInfo>? = if (showAndGet()) selectedFiles() else null
}
