/*
 * Drag source for a pane's selection. Dragging may start when any selected non-mount node's info
 * supports copying. The drag carries those infos wrapped in RfsDraggedFiles, which the pane drop
 * target reads back.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDSource
import com.intellij.openapi.util.Pair
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import java.awt.Image
import java.awt.Point

/**
 * Drags the selected files of a pane; the dragged object is an [RfsDraggedFiles].
 */
class RfsPaneDndSource(private val owner: RfsPaneOwner) : DnDSource {
  /**
   * Mount nodes (driver roots) and nodes without cached info are left out, so a selection of only
   * connections gives an empty list.
   */
  private fun selectedFiles(): List<FileInfo> = owner.selectedDriverNodes.filter { !it.isMount }.mapNotNull { it.fileInfo }

  override fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean = selectedFiles().any { it.isCopySupport }

  /**
   * The selection is read again here rather than kept from canStartDragging.
   */
  override fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean = DnDDragStartBean(RfsDraggedFiles(selectedFiles()))

  /**
   * Null means no custom drag image is supplied.
   */
  override fun createDraggedImage(action: DnDAction?, dragOrigin: Point, bean: DnDDragStartBean): Pair<Image, Point>? = null
}

class RfsDraggedFiles(val files: List<FileInfo>)
