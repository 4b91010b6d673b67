/*
 * Finds the connection selected in the Big Data Tools tool window and runs searches on it. The
 * tree lookup feeds the selected node, and that node's connection id feeds the driver lookup.
 * Searches are wrapped in a promise, and a chosen element is handed to the file viewer manager to
 * open.
 */
package com.jetbrains.bigdatatools.common.rfs.search.impl

import com.intellij.ide.projectView.impl.ProjectViewTree
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.util.BdtAsyncPromise
import org.jetbrains.concurrency.AsyncPromise

object BdtConnectionSearcher {
  fun getProjectViewTree(project: Project): ProjectViewTree? {
    // Returns null when no tool window with this id is registered in the project.
    val bdtToolWindow = ToolWindowManager.getInstance(project).getToolWindow("BigDataToolWindow")
                        ?: return null
    return UiUtil.getFirstChildComponent<ProjectViewTree>(bdtToolWindow.contentManager.component)
  }

  fun getCurrentlySelectedRfsTreeNode(project: Project): RfsTreeNode? {
    val tree = getProjectViewTree(project) ?: return null
    @Suppress("UsePropertyAccessSyntax")
    val path = tree.getSelectionPath() ?: return null
    val node = path.getLastPathComponent()
    // Other kinds of tree nodes, such as non-RFS nodes, yield null rather than a node.
    if (node !is RfsTreeNode)
      return null
    return node
  }

  fun getCurrentlySelectedDriverInProjectPane(project: Project): Driver? {
    // Null when nothing usable is selected or the node has no connection id; otherwise the driver
    // is looked up by that id.
    return getCurrentlySelectedRfsTreeNode(project)?.connId?.let {
      DriverManager.getDriverById(project, it)
    }
  }

  fun searchQueryInSelectedConnection(driver: Driver, query: String, batchId: String? = null): AsyncPromise<SearchResult> {
    val promise = BdtAsyncPromise<SearchResult>()
    try {
      // The callback settles the promise with the delivered result. batchId is passed through to
      // the driver for fetching a following batch.
      driver.searchInConnection(query, batchId) { searchResult ->
        promise.setResult(searchResult)
        false
      }
    }
    catch (t: Throwable) {
      // An exception thrown directly by the driver call rejects the promise instead of propagating
      // to the caller.
      promise.setError(t)
    }
    return promise
  }

  fun goToFound(searchElement: SearchElement, project: Project){
    FileTypeViewerManager.getInstance(project).openSearchResult(searchElement)
  }
}
