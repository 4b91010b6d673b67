/*
 * A paste task over exactly one PasteData. The shared paste behaviour lives in PasteTaskBase,
 * which this class feeds through getPasteData and withOverwrite.
 */
package com.jetbrains.bigdatatools.rfs.projectview.cutcopypaste

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.ui.BrowseResult

class SingleFilePasteTask(
  project: Project?, pane: RfsPaneActionsOwner?,
  taskName: String,
  destBrowseResult: BrowseResult,
  /** One file to paste */
  private val pasteData: PasteData,
  /** If the node should be moved */
  allowMove: Boolean, overwrite: Boolean = false,

  ) : PasteTaskBase(project, pane, taskName, destBrowseResult, allowMove, overwrite) {

  /**
   * Builds a fresh task that is identical except for overwrite, leaving this one unchanged.
   */
  override fun withOverwrite(newOverwrite: Boolean): SingleFilePasteTask {
    return SingleFilePasteTask(project, pane, taskName, destBrowseResult, pasteData, allowMove, newOverwrite)
  }

  /**
   * Always a one-element list.
   */
  override fun getPasteData(): List<PasteData> {
    return listOf(pasteData)
  }
}
