/*
 * Supplies the project pane with one disk-upload action bound to the given project and pane.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.project.Project

class RfsUploadFromDiskActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> {
    return listOf(RfsUploadFromDiskAction(project, pane))
  }
}
