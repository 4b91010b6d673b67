/*
 * Builds the Swing component of the connection tree: a ProjectViewTree over a CompoundRfsTreeModel
 * inside a panel, with a toolbar on top when the toolbar group is registered. The init block
 * installs rendering, selection, tooltips, click handling, speed search, the context menu and
 * drag-and-drop on the tree. The popup actions, copy/paste support and drag-and-drop all act
 * through one RfsPaneActionsOwnerImpl that wraps this pane. The outer panel answers data lookups,
 * so cut, copy and paste reach RfsCopyPasteSupport and pane actions can find the owner. The tree
 * model is a Disposer child of the pane, so disposing the pane disposes the model.
 */
package com.jetbrains.bigdatatools.rfs.projectview.pane

import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.ProjectViewRenderer
import com.intellij.ide.projectView.impl.ProjectViewTree
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.PopupHandler
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteSupport
import com.jetbrains.bigdatatools.common.rfs.projectview.RfsPanelClickLinksListener
import com.jetbrains.bigdatatools.common.rfs.projectview.RfsPanelDoubleClickListener
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsActionPlaces
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.projectview.dnd.RfsPaneDnDTarget
import com.jetbrains.bigdatatools.common.rfs.projectview.dnd.RfsPaneDndSource
import com.jetbrains.bigdatatools.common.rfs.projectview.pane.RfsPaneSpeedSearch
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.ToolbarUtils
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory
import com.jetbrains.bigdatatools.rfs.tree.CompoundRfsTreeModel
import java.awt.Component
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ToolTipManager
import javax.swing.tree.TreeSelectionModel

/**
 * The tree of all file-system connections in the main tool window.
 */
class RfsPane(val project: Project) : Disposable {
  /**
   * Declared before tree because the tree is built from it; registering it under this pane ties
   * its lifetime to the pane.
   */
  val treeModel = CompoundRfsTreeModel(project).also { Disposer.register(this, it) }

  val tree: ProjectViewTree = ProjectViewTree(treeModel)

  /**
   * Created once and shared by copy/paste, drag-and-drop and the popup actions; it reads tree,
   * model and component from this pane on each access.
   */
  val actionsOwner = RfsPaneActionsOwnerImpl(this)

  /**
   * Supplies the cut, copy and paste providers that DataProviderPanel returns.
   */
  private val copyPasteSupport = RfsCopyPasteSupport(actionsOwner)

  val component: JComponent

  init {
    // The model's root is a plain placeholder object, so it stays hidden; root handles let the
    // top-level connection nodes expand.
    tree.isRootVisible = false
    tree.showsRootHandles = true
    tree.emptyText.text = MessagesBundle.message("rfs.pane.empty")
    tree.cellRenderer = ProjectViewRenderer()
    // Allows several unrelated nodes to be selected at once; the owner's selectedDriverNodes then
    // yields one driver node per selected path.
    tree.selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
    // A JTree shows cell tooltips only after it is registered with the shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree)
    RfsPanelDoubleClickListener.installOn(project, tree)
    RfsPanelClickLinksListener(tree).installOn(tree)
    RfsPaneSpeedSearch(tree)
    installPopupMenu()

    val dndManager = DnDManager.getInstance()
    // Source and target are both registered on the tree, so a drag can start and end inside this
    // pane; both act through the actions owner.
    dndManager.registerSource(RfsPaneDndSource(actionsOwner), tree)
    dndManager.registerTarget(RfsPaneDnDTarget(actionsOwner), tree)

    val panel = DataProviderPanel()
    // With no registered action under this id, or one that is not a group, the pane gets no
    // toolbar and holds only the scrolled tree.
    val toolbarGroup = ActionManager.getInstance().getAction(TOOLBAR_GROUP) as? ActionGroup
    if (toolbarGroup != null) {
      val toolbar = ToolbarUtils.createActionToolbar("BigDataToolWindow", toolbarGroup, true)
      // The toolbar's actions take their data context from the tree, whose component parents lead
      // up to DataProviderPanel.
      toolbar.targetComponent = tree
      panel.add(toolbar.component, BorderLayout.NORTH)
    }
    panel.add(JBScrollPane(tree), BorderLayout.CENTER)
    component = panel
  }

  /** The registered pane actions, then the actions that the pane action factories make for this pane, by group. */
  private fun installPopupMenu() {
    // Each call builds new action instances bound to this pane's owner, so the menu's actions act
    // on this pane only.
    val paneActions = RfsProjectPaneActionFactory.createActions(project, actionsOwner)
    val popupGroup = DefaultActionGroup()
    // The registered popup group, when present, comes before the factory actions.
    ActionManager.getInstance().getAction("BigDataTools.RfsPane.PopupActionGroup")?.let { popupGroup.add(it) }
    // sortedBy is stable and puts false before true, so named groups keep their first-seen order
    // and the group with a null id goes last. For ids A, null, B the menu reads A, B, then the
    // ungrouped actions, with a separator before each group.
    paneActions.groupBy { it.getGroupId() }.toList().sortedBy { it.first == null }.forEach { (_, actions) ->
      popupGroup.addSeparator()
      actions.forEach { popupGroup.add(it) }
    }
    // The group is built once; each right-click creates a fresh popup menu from it at the click
    // point.
    tree.addMouseListener(object : PopupHandler() {
      override fun invokePopup(comp: Component, x: Int, y: Int) {
        ActionManager.getInstance().createActionPopupMenu(RfsActionPlaces.RFS_PANE_POPUP, popupGroup).component.show(comp, x, y)
      }
    })
  }

  /**
   * Inner class so it can reach copyPasteSupport and actionsOwner. As the outermost panel around
   * the tree and toolbar, it receives data lookups that start inside them.
   */
  private inner class DataProviderPanel : JPanel(BorderLayout()), DataProvider {
    override fun getData(dataId: String): Any? = when {
      PlatformDataKeys.CUT_PROVIDER.`is`(dataId) -> copyPasteSupport.cutProvider
      PlatformDataKeys.COPY_PROVIDER.`is`(dataId) -> copyPasteSupport.copyProvider
      PlatformDataKeys.PASTE_PROVIDER.`is`(dataId) -> copyPasteSupport.pasteProvider
      RfsPaneOwner.DATA_KEY.`is`(dataId) -> actionsOwner
      // Answers true for NO_NEW_ACTION to every lookup made within the panel.
      LangDataKeys.NO_NEW_ACTION.`is`(dataId) -> true
      else -> null
    }
  }

  /**
   * Nothing to release here; the tree model, registered as a Disposer child, is disposed by
   * Disposer.
   */
  override fun dispose() {}

  companion object {
    const val TOOLBAR_GROUP = "BigDataTools.RfsPane.Toolbar"
  }
}
