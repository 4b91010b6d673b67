/*
 * Leaf node at the end of a partly listed folder. It shows a link, and a click or double click
 * sets a volatile loading flag and passes the node to the load-more callback. While the flag is
 * set, further clicks do nothing and the text turns into grey loading text. The node never clears
 * the flag itself; the model replaces it when it rebuilds the folder's children.
 */
package com.jetbrains.bigdatatools.common.rfs.tree.node

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.fileInfo.RfsListMarker
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.rfs.tree.node.DriverRfsTreeNode

/**
 * The last child of a folder listed only in part; clicking its link loads the next page.
 */
class DriverRfsLoadMoreNode(project: Project,
                            override val driver: Driver,
                            val parentPath: RfsPath,
                            val nextMarker: RfsListMarker,
                            private val loadMore: (DriverRfsLoadMoreNode) -> Unit) : DriverRfsTreeNode(driver, project) {
  /**
   * Volatile, so a value set on one thread is seen by readers on another.
   */
  @Volatile
  private var loading = false

  override fun isLoading(): Boolean = loading

  override fun isAlwaysLeaf(): Boolean = true

  override fun update(presentation: PresentationData) {
    val text = MessagesBundle.message(if (loading) "rfs.tree.loading" else "rfs.tree.load.more")
    myName = text
    presentation.presentableText = text
    // Grey while loading, link style otherwise.
    presentation.addText(text, if (loading) SimpleTextAttributes.GRAYED_ATTRIBUTES else SimpleTextAttributes.LINK_ATTRIBUTES)
  }

  /**
   * [index] is the text fragment clicked in [renderer]; null means the whole row.
   */
  fun onClick(renderer: SimpleColoredComponent?, index: Int?): Boolean {
    // Returns true both when the click is ignored and when it starts a load.
    if (loading) return true
    loading = true
    // The callback runs on the clicking thread; the model's callback only starts an async listing.
    loadMore(this)
    return true
  }

  override fun onDoubleClick(): Boolean = onClick(null, null)

  /**
   * Parent folder, marker and driver id decide; the callback and loading flag are ignored, so a
   * fresh node for the same page equals this one.
   */
  override fun equals(other: Any?): Boolean =
    other is DriverRfsLoadMoreNode && other.parentPath == parentPath && other.nextMarker == nextMarker && other.driver.externalId == driver.externalId

  /**
   * Leaves out the driver, which equals still checks.
   */
  override fun hashCode(): Int = parentPath.hashCode() * 31 + nextMarker.hashCode()
}
