/*
 * Shows one driver path as a tree table: RfsTreeTableModel is wrapped by AsyncTreeTableModel,
 * which feeds RfsTreeTable, and the Swing tree inside it gets selection, rendering, tooltips,
 * clicks, popup menu, speed search, sorting and drag and drop. Kotlin runs property initializers
 * and the init block in declaration order, so every field the init block uses is already built.
 * IDE actions reach cut, copy, paste and the pane owner through the panel exposed as component.
 * The node animator and owner are registered as Disposer children of the viewer, so disposing the
 * viewer disposes them too.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.ProjectViewRenderer
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.openapi.util.Disposer
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.PopupHandler
import com.intellij.util.ui.tree.TreeModelAdapter
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteSupport
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.projectview.RfsPanelClickLinksListener
import com.jetbrains.bigdatatools.common.rfs.projectview.RfsPanelDoubleClickListener
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionPlaces
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.projectview.dnd.RfsPaneDnDTarget
import com.jetbrains.bigdatatools.common.rfs.projectview.dnd.RfsPaneDndSource
import com.jetbrains.bigdatatools.common.rfs.projectview.pane.RfsPaneSpeedSearch
import com.jetbrains.bigdatatools.common.rfs.projectview.pane.RfsPaneTreeUI
import com.jetbrains.bigdatatools.common.ui.treemodel.AsyncTreeTableModel

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ToolTipManager
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreeSelectionModel

class RfsTreeTableViewer(
  val project: Project,
  val driver: Driver,
  val rfsPath: RfsPath,
) : Disposable {
  val treeModel = RfsTreeTableModel(project, driver, rfsPath)

  @Suppress("DEPRECATION")
  val asyncTreeModel = AsyncTreeTableModel(treeModel, this)

  val treeTable = RfsTreeTable(asyncTreeModel)

  val tree = treeTable.tree

  /**
   * Built on the driver tree model; its repainter is only set at the end of init, after the tree
   * is configured.
   */
  private val nodeAnimator = RfsNodeAnimator(treeModel.driverTreeModel)

  val owner = RfsTreeTablePaneOwner(this)

  private val copyPasteSupport = RfsCopyPasteSupport(owner)

  /**
   * Assigned once in init to the DataProviderPanel that holds the tree table.
   */
  val component: JComponent

  /**
   * Nothing to release here; children registered with Disposer in init are disposed through it.
   */
  override fun dispose() = Unit

  fun addListener(tsl: TreeSelectionListener) {
    treeTable.tree.addTreeSelectionListener(tsl)
  }

  init {
    Disposer.register(this, nodeAnimator)
    Disposer.register(this, owner)

    val dataProviderComponent = DataProviderPanel(BorderLayout())
    dataProviderComponent.add(treeTable, BorderLayout.CENTER)
    component = dataProviderComponent

    tree.selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
    tree.cellRenderer = ProjectViewRenderer()

    treeTable.table.emptyText.text = ""
    treeTable.table.columnModel.columnCount.let {
      // Walks from the last index down, so removing a column never shifts columns still to be
      // visited: with 4 columns, removing index 2 leaves indices 1 and 0 where they were.
      for (index in it - 1 downTo 0) {
        val column = treeTable.table.columnModel.getColumn(index)
        // The view column is matched to a model column by header text; columns that are not
        // RfsTableColumn are skipped and always stay visible.
        val columnId = (treeModel.columns.first { it.name == column.headerValue } as? RfsTableColumn)?.id ?: continue
        if (!RfsFileViewerSettings.instance.isColumnVisible(driver, columnId)) {
          // We allow hide a few columns
          treeTable.table.columnModel.removeColumn(column)
        }
      }
    }

    // tree pane itself is empty, so jbscrollpane cannot expand widget to parent width
    // This hack fixes it
    treeTable.tree.maximumSize = Dimension(Int.MAX_VALUE, Int.MAX_VALUE)

    // Runs after hidden columns have been removed from the column model.
    RfsTableUtils.fitColumnsWidth(treeTable.table, treeModel)

    // Splitter strategies are only changed when the first child of the tree table is a
    // OnePixelSplitter.
    val onePixelSplitter = treeTable.components.firstOrNull() as? OnePixelSplitter
    if (onePixelSplitter != null) {
      onePixelSplitter.lackOfSpaceStrategy = Splitter.LackOfSpaceStrategy.HONOR_THE_SECOND_MIN_SIZE
      onePixelSplitter.dividerPositionStrategy = Splitter.DividerPositionStrategy.KEEP_SECOND_SIZE
    }

    ToolTipManager.sharedInstance().registerComponent(tree)
    RfsPanelDoubleClickListener.installOn(project, tree)
    RfsPanelClickLinksListener(tree).installOn(tree)

    PopupHandler.installPopupMenu(tree, "BigDataTools.RfsPane.PopupActionGroup", RfsActionPlaces.RFS_TABLE_VIEW_POPUP)

    //create speedSearch
    RfsPaneSpeedSearch(treeTable.tree)
    val tableSorter = RfsTreeTableSorter(this)
    // The sorter is handed to the renderer of the first column.
    treeTable.setupFirstColumnRenderer(tableSorter)

    enableDnD()
    expandRootNodeOnUpdate()

    tree.setUI(RfsPaneTreeUI.prepareUiForPane(owner))

    // Converts a driver path to a tree path through the model cache and repaints only that row; it
    // stops quietly when the path is not cached or getPathBounds returns null because the node is
    // not shown.
    nodeAnimator.repainter = repainter@{ driver, rfsPath ->
      val treePath = treeModel.getCachedDriverTreePath(driver, rfsPath) ?: return@repainter
      val pathBounds = tree.getPathBounds(treePath) ?: return@repainter
      tree.repaint(pathBounds)
    }
  }

  private inner class DataProviderPanel(layout: BorderLayout?) : JPanel(layout), DataProvider {
    override fun getData(dataId: String): Any? {
      return when {
        // Cut, copy and paste providers all come from the same RfsCopyPasteSupport bound to owner.
        PlatformDataKeys.CUT_PROVIDER.`is`(dataId) -> copyPasteSupport.cutProvider
        PlatformDataKeys.COPY_PROVIDER.`is`(dataId) -> copyPasteSupport.copyProvider
        PlatformDataKeys.PASTE_PROVIDER.`is`(dataId) -> copyPasteSupport.pasteProvider
        RfsPaneOwner.DATA_KEY.`is`(dataId) -> owner
        LangDataKeys.NO_NEW_ACTION.`is`(dataId) -> true
        else -> null
      }
    }
  }

  private fun enableDnD() {
    val dndManager = DnDManager.getInstance()
    dndManager.registerSource(RfsPaneDndSource(owner), tree)
    dndManager.registerTarget(RfsPaneDnDTarget(owner, driver, rfsPath), tree)
  }

  private fun expandRootNodeOnUpdate() {
    asyncTreeModel.addTreeModelListener(object : TreeModelAdapter() {
      override fun process(event: TreeModelEvent, type: EventType) {
        if (type === EventType.NodesInserted) {
          val path = event.path
          // A parent path of length one means the nodes were inserted directly under the root, so
          // the root is expanded once its children arrive.
          if (path != null && path.size == 1) {
            tree.expandPath(event.treePath)
          }
        }
      }
    })
  }
}
