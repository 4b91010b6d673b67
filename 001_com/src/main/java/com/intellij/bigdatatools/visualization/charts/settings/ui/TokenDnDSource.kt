/*
 * Provides column drag data to the IDE drag-and-drop system and builds the drag preview. Dragging
 * may always start. startDragging calls the supplier on each drag, and createDraggedImage reads
 * that ColumnDragData back from the bean so it can paint its source component as the image.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDSource
import com.intellij.openapi.util.Pair
import com.intellij.util.ui.ImageUtil
import java.awt.Image
import java.awt.Point
import java.awt.image.BufferedImage

internal class TokenDnDSource(private val dragDataSupplier: () -> ColumnDragData) : DnDSource {
  override fun canStartDragging(action: DnDAction, dragOrigin: Point): Boolean = true

  /**
   * The supplier runs at every drag start, so each drag carries data built at that moment rather
   * than at construction.
   */
  override fun startDragging(action: DnDAction, dragOrigin: Point): DnDDragStartBean = DnDDragStartBean(dragDataSupplier())

  override fun createDraggedImage(action: DnDAction?, dragOrigin: Point?, bean: DnDDragStartBean): Pair<Image, Point>? {
    // If the bean holds anything other than ColumnDragData, null is returned and no custom preview
    // is shown.
    val tokenCloneData = bean.attachedObject as? ColumnDragData ?: return null

    // Paint the dragged component into an image used as the drag preview
    val bufferedImage = ImageUtil.createImage(tokenCloneData.source.graphicsConfiguration, tokenCloneData.source.width, tokenCloneData.source.height, BufferedImage.TYPE_INT_ARGB)
    val graphics = bufferedImage.createGraphics()
    tokenCloneData.source.paint(graphics)
    // The graphics context is released only after painting is done, because the image is drawn
    // synchronously here.
    graphics.dispose()

    // The preview is anchored at offset (0, 0) relative to the cursor.
    return Pair(bufferedImage, Point(0, 0))
  }
}
