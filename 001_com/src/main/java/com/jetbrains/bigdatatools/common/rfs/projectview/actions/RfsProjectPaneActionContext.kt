/*
 * Derives the facts that actions check from a pane's selection; the derived properties ask the
 * pane again on every read.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.isLocal
import com.jetbrains.bigdatatools.common.rfs.tree.node.DisabledRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

/**
 * The selection of a pane as the actions read it.
 */
interface RfsProjectPaneActionContext {
  val pane: RfsPaneOwner
  val project: Project

  val selectedDriverNodes: List<DriverFileRfsTreeNode>
    get() = pane.selectedDriverNodes

  val selectedDriverNode: DriverFileRfsTreeNode?
    get() = pane.selectedDriverNode

  val selectedFileInfo: FileInfo?
    get() = selectedDriverNode?.fileInfo

  val selectedDriver: Driver?
    get() = selectedDriverNode?.driver

  fun getSelectedFileInfos(): List<FileInfo> = selectedDriverNodes.mapNotNull { it.fileInfo }

  val disabledConnectionNode: DisabledRfsTreeNode?
    get() = pane.selectedRfsNode as? DisabledRfsTreeNode

  val isSingleSelect: Boolean
    get() = pane.selectionPaths.size == 1

  val isSingleDriverSelect: Boolean
    get() = isSingleSelect && selectedDriverNodes.size == 1

  val isNonEmptyDriverSelect: Boolean
    get() = selectedDriverNodes.isNotEmpty() && selectedDriverNodes.size == pane.selectionPaths.size

  /**
   * Needs at least one node, since all() over an empty list would be true.
   */
  val isFileStorageNode: Boolean
    get() = selectedDriverNodes.isNotEmpty() && selectedDriverNodes.all { it.driver.isFileStorage }

  val isMount: Boolean
    get() = selectedDriverNodes.any { it.isMount }

  /**
   * As with file storage, an empty selection counts as not loaded.
   */
  val isLoaded: Boolean
    get() = selectedDriverNodes.isNotEmpty() && selectedDriverNodes.all { it.fileInfo != null }

  val isFolder: Boolean
    get() = selectedFileInfo?.isDirectory ?: selectedDriverNode?.rfsPath?.isDirectory ?: false

  val isLocalDiver: Boolean
    get() = selectedDriver?.isLocal ?: false

  val isDisabledConnection: Boolean
    get() = disabledConnectionNode != null

  val isDeleteSupport: Boolean
    get() = selectedDriverNodes.all { it.fileInfo?.isActionDeleteSupport ?: !it.isMount }
}
