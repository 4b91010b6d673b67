/*
 * Scroll pane for a MaterialTable that tracks the row under the mouse and selects rows on click.
 * Mouse moves and viewport scrolling recompute the table's rollOverRowIndex, and leaving the
 * viewport resets it; the pane repaints when the index changes and on each exit. A click selects
 * the row under it, or clears the selection when it lands outside any row.
 */
package com.jetbrains.bigdatatools.table

import com.intellij.ui.components.JBScrollPane
import java.awt.MouseInfo
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import javax.swing.SwingUtilities
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import javax.swing.plaf.ScrollPaneUI
import com.jetbrains.bigdatatools.common.table.JBScrollPaneUtils
import com.jetbrains.bigdatatools.common.table.MaterialTable

class MaterialJBScrollPane(val table: MaterialTable) : JBScrollPane(table),
                                                       MouseListener, MouseMotionListener, ChangeListener {
  init {
    viewport.addMouseListener(this)
    viewport.addMouseMotionListener(this)
    viewport.addChangeListener(this)
  }

  override fun setUI(ui: ScrollPaneUI) {
    super.setUI(ui)
    // Runs after every UI install, so the wheel handling is set up again whenever the look and
    // feel changes.
    JBScrollPaneUtils.disableHorizontalWheelRedispatch(this)
  }

  override fun mouseReleased(e: MouseEvent?) {
  }

  override fun mouseEntered(e: MouseEvent?) {
  }

  override fun mouseClicked(e: MouseEvent) {
    // The listeners sit on the viewport, so event coordinates are converted to table space before
    // rowAtPoint.
    val point = SwingUtilities.convertPoint(e.component, e.point.x, e.point.y, table)

    val row = table.rowAtPoint(point)
    // rowAtPoint gives -1 below the last row; a click in the empty space under a short table
    // therefore clears the selection.
    if (row >= 0 && row < table.rowCount) {
      table.setRowSelectionInterval(row, row)
    } else {
      table.clearSelection()
    }
  }

  override fun mouseExited(e: MouseEvent?) {
    // -1 means no row is hovered.
    table.rollOverRowIndex = -1
    repaint()
  }

  override fun mousePressed(e: MouseEvent?) {
  }

  override fun mouseMoved(e: MouseEvent) {
    val point = SwingUtilities.convertPoint(e.component, e.point.x, e.point.y, table)
    updateHoverRow(table.rowAtPoint(point))
  }

  override fun mouseDragged(e: MouseEvent?) {
  }

  override fun stateChanged(e: ChangeEvent?) {
    // Scrolling moves rows under a still pointer, so the hover row is recomputed from the
    // pointer's screen position.
    val pointerInfo = MouseInfo.getPointerInfo()
    val point = pointerInfo.location
    SwingUtilities.convertPointFromScreen(point, table)
    updateHoverRow(table.rowAtPoint(point))
  }

  protected fun updateHoverRow(row: Int) {
    // Repaints only when the hovered row actually changes, not on every mouse move.
    if (row != table.rollOverRowIndex) {
      table.rollOverRowIndex = row
      repaint()
    }
  }
}
