/*
 * Drop target of a pane tree. target maps the mouse point to the nearest node's folder, or to a
 * file's parent folder, or else to the default driver and path. update marks the drop possible
 * only for RfsDraggedFiles with a resolved target. drop hands the files to the copy/move dialog.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.dnd

import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDTarget
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.viewer.utils.DriverRfsTreeUtil

/**
 * Accepts files dragged from a pane and copies them into the folder under the mouse, or into
 * [defaultPath] of [defaultDriver] when there is none.
 */
class RfsPaneDnDTarget(private val owner: RfsPaneOwner,
                       private val defaultDriver: Driver? = null,
                       private val defaultPath: RfsPath? = null) : DnDTarget {
  private fun target(event: DnDEvent): Pair<Driver, RfsPath>? {
    val point = event.point
    // getClosestPathForLocation returns the nearest row, so a point below the last row still
    // resolves to a node instead of to the defaults.
    val treePath = owner.jTree.getClosestPathForLocation(point.x, point.y)
    val node = treePath?.let { DriverRfsTreeUtil.getLastDriverNode(it) }
    if (node != null) {
      // Dropping on a file targets its folder; a file with no parent gives null, which rejects the
      // drop even when defaults are set.
      val dir = if (node.rfsPath.isDirectory) node.rfsPath else node.rfsPath.parent ?: return null
      return node.driver to dir
    }
    // Both defaults must be set for a drop outside any row to be accepted.
    return defaultDriver?.let { driver -> defaultPath?.let { driver to it } }
  }

  override fun update(event: DnDEvent): Boolean {
    val dragged = event.attachedObject as? RfsDraggedFiles
    val possible = dragged != null && target(event) != null
    event.isDropPossible = possible
    // The verdict goes through isDropPossible; the return value is false in every case.
    return false
  }

  override fun drop(event: DnDEvent) {
    val dragged = event.attachedObject as? RfsDraggedFiles ?: return
    // The target is computed again from the drop point, because update does not store it.
    val (driver, dir) = target(event) ?: return
    RfsCopyPasteManager.copyMoveWithDialog(owner.project, driver, dir, dragged.files, false)
  }
}
