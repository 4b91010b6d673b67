/*
 * Lets plugins contribute project-pane actions through an extension point; the companion asks each
 * factory registered for a project for its actions and joins them into one list.
 */
package com.jetbrains.bigdatatools.rfs.projectview.actions

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

abstract class RfsProjectPaneActionFactory {
  abstract fun createActions(project: Project, pane: RfsPaneActionsOwner): Collection<RfsProjectPaneAction>

  companion object {
    private const val ID = "com.intellij.bigdatatools.rfs.rfsProjectPaneActionFactory"
    private val EP_NAME = ExtensionPointName.create<RfsProjectPaneActionFactory>(ID)

    private fun getAll(project: Project): Array<RfsProjectPaneActionFactory> = EP_NAME.getExtensions(project)

    fun createActions(project: Project, pane: RfsPaneActionsOwner): List<RfsProjectPaneAction> {
      // Keeps the order of the extensions and of each factory's actions; returns an empty list
      // when no factory is registered.
      return getAll(project).flatMap { it.createActions(project, pane) }
    }
  }
}
