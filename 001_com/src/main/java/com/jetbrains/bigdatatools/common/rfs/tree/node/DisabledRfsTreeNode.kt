/*
 * Tree node for a connection that has no driver. It is always a leaf and draws the connection name
 * greyed, with the provider's icon when the data is a file-system provider. It is identified by
 * the connection's inner id.
 */
package com.jetbrains.bigdatatools.common.rfs.tree.node

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode

/**
 * A connection that is switched off; it has no driver and no children.
 */
class DisabledRfsTreeNode(project: Project, val connectionData: ConnectionData) : RfsTreeNode(project) {
  override val connId: String
    get() = connectionData.innerId

  override fun isAlwaysLeaf(): Boolean = true

  override fun update(presentation: PresentationData) {
    myName = connectionData.name
    presentation.presentableText = connectionData.name
    // Data that is not a RemoteFsDriverProvider gets a null icon.
    presentation.setIcon((connectionData as? RemoteFsDriverProvider)?.getIcon())
    presentation.addText(connectionData.name, SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }

  /**
   * Equality uses the connection id only, so nodes built from different data objects of the same
   * connection match.
   */
  override fun equals(other: Any?): Boolean = other is DisabledRfsTreeNode && other.connId == connId

  override fun hashCode(): Int = connId.hashCode()

  override fun toString(): String = connectionData.name
}
