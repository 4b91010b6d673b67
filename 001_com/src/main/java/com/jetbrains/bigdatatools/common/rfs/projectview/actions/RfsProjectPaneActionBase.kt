/*
 * Base for actions that work on a pane's selection. createContext builds a context from the pane
 * found in the data context. The withRfsPane helpers run code against that context, and either
 * hide the action or return null when there is no pane.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.jetbrains.bigdatatools.common.rfs.tree.node.DisabledRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode
import javax.swing.Icon

abstract class RfsProjectPaneActionBase(@NlsActions.ActionText text: String,
                                        @NlsActions.ActionDescription description: String? = null,
                                        icon: Icon? = null) : DumbAwareAction(text, description, icon) {
  companion object {
    fun createContext(dataContext: DataContext): RfsProjectPaneActionContext? {
      val pane = RfsPaneOwner.DATA_KEY.getData(dataContext) ?: return null
      // The data context's project wins; the pane's project is used only when the context has
      // none.
      val project = CommonDataKeys.PROJECT.getData(dataContext) ?: pane.project
      return object : RfsProjectPaneActionContext {
        override val pane: RfsPaneOwner = pane
        override val project: Project = project
      }
    }

    /**
     * Runs [body] on the selection of the pane the event comes from; without a pane the action is hidden.
     */
    inline fun withRfsPane(e: AnActionEvent, body: RfsProjectPaneActionContext.() -> Unit) {
      val context = createContext(e.dataContext)
      if (context == null) {
        // The body is not run, so an update that happens outside a pane hides the action.
        e.presentation.isEnabledAndVisible = false
        return
      }
      context.body()
    }

    inline fun <T> withRfsPane(dataContext: DataContext, body: RfsProjectPaneActionContext.() -> T): T? {
      val context = createContext(dataContext) ?: return null
      // Returns null when there is no pane, so a null result can also mean that the body returned
      // null.
      return context.body()
    }

    /**
     * Shows an action taken from the platform only in a pane with a loaded file selection.
     */
    fun updateBaseActionEnabledAndVisible(e: AnActionEvent) {
      val context = createContext(e.dataContext)
      // Two loaded file nodes show the action. Adding a mount, a row that is not a driver node, or
      // a node still loading its info hides it.
      e.presentation.isEnabledAndVisible = context != null && context.isNonEmptyDriverSelect && !context.isMount && context.isLoaded
    }
  }

  /**
   * The selected connection nodes: mounts of drivers and disabled connections.
   */
  protected fun getMountNodes(pane: RfsPaneOwner): List<RfsTreeNode> =
    pane.selectionPaths.mapNotNull { it.lastPathComponent as? RfsTreeNode }.filter {
      (it is DriverFileRfsTreeNode && it.isMount) || it is DisabledRfsTreeNode
    }
}
