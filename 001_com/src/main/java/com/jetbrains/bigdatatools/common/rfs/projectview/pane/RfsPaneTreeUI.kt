/*
 * Builds a tree UI for a remote file system pane that keeps variable row heights and can stop a
 * mouse event from expanding or collapsing a node. prepareUiForPane picks a Darcula-based subclass
 * when the tree already uses DarculaTreeUI, otherwise a WideSelectionTreeUI subclass. Both
 * subclasses ask suppressToggledInner, which reads the pane's current selection each time an event
 * arrives.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.pane

import com.intellij.ide.ui.laf.darcula.ui.DarculaTreeUI
import com.intellij.util.ui.tree.WideSelectionTreeUI
import com.jetbrains.bigdatatools.common.rfs.client.FileMetaInfoProvider
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import java.awt.event.MouseEvent
import javax.swing.tree.AbstractLayoutCache
import javax.swing.tree.VariableHeightLayoutCache

object RfsPaneTreeUI {
  fun prepareUiForPane(pane: RfsPaneOwner): WideSelectionTreeUI {
    // The UI is only returned here, so the caller must install it on the tree.
    return if (pane.jTree.ui is DarculaTreeUI) PatchedDarculaUI(pane)
    else PatchedWideSelectionTreeUI(pane)
  }

  private class PatchedDarculaUI(private val pane: RfsPaneOwner) : DarculaTreeUI() {
    override fun isToggleEvent(event: MouseEvent?): Boolean {
      return if (suppressToggledInner(pane)) false else super.isToggleEvent(event)
    }

    /**
     * A variable-height cache lets each row keep its own height instead of one fixed row height.
     */
    override fun createLayoutCache(): AbstractLayoutCache = VariableHeightLayoutCache()
  }

  private class PatchedWideSelectionTreeUI(private val pane: RfsPaneOwner) : WideSelectionTreeUI() {
    override fun isToggleEvent(event: MouseEvent?): Boolean {
      return if (suppressToggledInner(pane)) false else super.isToggleEvent(event)
    }

    override fun createLayoutCache(): AbstractLayoutCache {
      return VariableHeightLayoutCache()
    }
  }

  // Toggling is suppressed for a single selected node without file info or with meta info available
  private fun suppressToggledInner(pane: RfsPaneOwner): Boolean {
    val selectedNodes = pane.selectedDriverNodes
    // With no selection or several selected nodes, the normal toggle behaviour stays.
    if (selectedNodes.size != 1) return false
    val fileInfo = selectedNodes.first().fileInfo ?: return true
    val metaInfoProvider = FileMetaInfoProvider.getSuitable(fileInfo.path, pane.project)
    // When no provider suits the path, toggling is allowed.
    return metaInfoProvider?.hasMetaInfo(fileInfo.path) ?: false
  }
}
