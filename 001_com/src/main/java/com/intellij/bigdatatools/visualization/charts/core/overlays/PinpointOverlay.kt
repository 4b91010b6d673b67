/*
 * Adds row tracking, value formatting and label drawing for overlays that pin a label to a data
 * point. labelPointIndex holds the labelled row and is reset whenever the label hides.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.labels.Label
import com.intellij.bigdatatools.visualization.charts.core.utils.ColumnUtils
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import java.awt.Graphics2D
import java.awt.event.MouseEvent
import java.text.DecimalFormat

abstract class PinpointOverlay : Overlay() {
  /**
   * -1 means no row; subclasses compare against it to skip repaints for the same row.
   */
  protected var labelPointIndex = -1
  var showPerpendiculars = true

  /**
   * Up to 15 fraction digits with trailing zeros dropped, so 2.50 prints as 2.5.
   */
  protected val formatter = DecimalFormat("#.###############")

  override fun mouseDragged(e: MouseEvent) {
    if (!isMouseOver(e)) {
      showLabel = false
      labelPointIndex = -1
      return
    }

    // Clearing the row first makes mouseMoved rebuild the label even when the cursor stays on the
    // same row.
    labelPointIndex = -1
    mouseMoved(e)
  }

  /** The row is forgotten too, so coming back onto the same row shows its label again. */
  override fun mouseExited() {
    super.mouseExited()
    labelPointIndex = -1
  }

  abstract val label: Label

  /**
   * The extension and the function below compile to the same JVM signature, so the extension needs
   * its own JVM name.
   */
  @JvmName("getFormattedValue")
  protected fun Column<*>?.getFormatted(index: Int): String = getFormatted(this, index)

  protected fun getFormatted(column: Column<*>?, index: Int): String {
    return if (column == null || column.isNull(index)) "N/A"
    else if (column.type == RealType) formatter.format(column.get(index))
    else {
      ColumnUtils.getReadableValue(column, index)
    }
  }

  /**
   * The label is measured with this Graphics first, then kept inside the bounds, then painted.
   */
  protected fun drawLabel(g: Graphics2D, label: Label) {
    label.update(g)
    label.adjustLabelPosition(bounds)
    label.paint(g)
  }
}
