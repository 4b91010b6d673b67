/*
 * Registers the SFTP create-file action: for each project pane it returns one FileCreateAction
 * bound to that pane and its project.
 */
package com.jetbrains.bigdatatools.sftp.rfs.actions

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneAction
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsProjectPaneActionFactory

class SftpCreateNewFileActionFactory : RfsProjectPaneActionFactory() {
  override fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction> = listOf(FileCreateAction(pane, project))
}
