/*
 * Computes the size by simulating the flow: visible components are placed left to right, and a new
 * row starts when the next one would pass the available width. The result is the widest row and
 * the summed row heights, plus insets and gaps.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import java.awt.Container
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.JScrollPane
import javax.swing.SwingUtilities

/**
 * A flow layout whose preferred size wraps its components at the width of the container (or of the scroll pane
 * that shows it), so the rows grow downwards.
 */
class WrapLayoutExt(align: Int, hgap: Int, vgap: Int) : FlowLayout(align, hgap, vgap) {
  override fun preferredLayoutSize(target: Container): Dimension = layoutSize(target, true)

  override fun minimumLayoutSize(target: Container): Dimension = layoutSize(target, false)

  private fun layoutSize(target: Container, preferred: Boolean): Dimension = synchronized(target.treeLock) {
    val scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane::class.java, target) as? JScrollPane
    var targetWidth = scrollPane?.viewport?.width ?: target.width
    // A container not yet laid out has width 0; treating that as unlimited puts all components in
    // one row.
    if (targetWidth <= 0) targetWidth = Int.MAX_VALUE
    val insets = target.insets
    val maxWidth = targetWidth - (insets.left + insets.right + hgap * 2)
    var width = 0
    var height = 0
    var rowWidth = 0
    var rowHeight = 0
    for (component in target.components) {
      if (!component.isVisible) continue
      val size = if (preferred) component.preferredSize else component.minimumSize
      // Example: with maxWidth 100, widths 40, 40, 40 and hgap 5, rowWidth after two components is
      // 85, and 85 + 5 + 40 = 130 > 100, so the third starts a new row.
      if (rowWidth > 0 && rowWidth + hgap + size.width > maxWidth) {
        width = maxOf(width, rowWidth)
        height += rowHeight + vgap
        rowWidth = 0
        rowHeight = 0
      }
      if (rowWidth > 0) rowWidth += hgap
      rowWidth += size.width
      rowHeight = maxOf(rowHeight, size.height)
    }
    width = maxOf(width, rowWidth)
    height += rowHeight
    Dimension(width + insets.left + insets.right + hgap * 2, height + insets.top + insets.bottom + vgap * 2)
  }
}
