/*
 * Arranges a container's visible children left to right at their preferred sizes and starts a new
 * row when the next child would pass the available width. getLayout computes each child's x and
 * row index, then replaces the row index with that row's top y. layoutContainer applies those
 * positions as bounds, and layoutSize turns them into the container's size; both hold the AWT tree
 * lock. Preferred and minimum sizes are always equal.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager

/**
 * hgap is the space between neighbours on a row, and vgap is the space between rows.
 */
class WrapLayout(private var hgap: Int = 5, private var vgap: Int = 5) : LayoutManager {

  override fun preferredLayoutSize(target: Container): Dimension = layoutSize(target)

  override fun minimumLayoutSize(target: Container): Dimension = layoutSize(target)

  private fun getLayout(target: Container): List<LayoutElement> {
    // Use the width of the nearest container (starting from the target) that already has one
    var container = target
    // Walks up the parents; if none has a width yet, the width is unbounded and every child stays
    // on one row.
    while (container.size.width == 0 && container.parent != null) {
      container = container.parent
    }
    var targetWidth = container.size.width
    if (targetWidth == 0) targetWidth = Int.MAX_VALUE

    var maxWidth = targetWidth - target.insets.right
    var currentX = target.insets.left
    var currentY = target.insets.top
    var rowHeight = target.insets.top
    var currentRow = 0
    var totalWidth = 0
    val rowY = mutableListOf<Int>()

    rowY.add(target.insets.top)
    var firstComponentOnRow = true

    val result = arrayListOf<LayoutElement>()
    for (component in target.components.filter { it.isVisible }) {
      val d = component.preferredSize
      // A child wider than the space still goes on an empty row, so each row holds at least one
      // child.
      if (currentX + d.width > maxWidth && !firstComponentOnRow) {
        currentRow++
        currentY += vgap + rowHeight
        rowHeight = d.height

        rowY.add(currentY)
        totalWidth = maxOf(totalWidth, currentX - d.width - hgap)
        // Until the loop below, y holds the row index rather than a pixel position.
        result.add(LayoutElement(component, target.insets.left, currentRow))
        currentX = target.insets.left + d.width + hgap
      }
      else {
        result.add(LayoutElement(component, currentX, currentRow))
        rowHeight = maxOf(rowHeight, d.height)

        currentX += hgap + d.width
      }
      firstComponentOnRow = false
    }

    for (it in result) {
      // Swaps the row index for that row's top y.
      it.y = rowY[it.y]
    }
    return result
  }

  override fun addLayoutComponent(name: String?, comp: Component?) = Unit

  override fun removeLayoutComponent(comp: Component?) = Unit

  override fun layoutContainer(target: Container) = synchronized(target.treeLock) {
    // Compute the layout at the container's current width, so placement matches its present size.
    val storedLayout = getLayout(target)

    for (it in storedLayout) {
      val preferredSize = it.component.preferredSize
      it.component.setBounds(it.x, it.y, preferredSize.width, preferredSize.height)
    }
  }

  private data class LayoutElement(val component: Component, var x: Int, var y: Int)

  /**
   * The size is the furthest right and bottom child edge plus the right and bottom insets.
   */
  private fun layoutSize(target: Container) = synchronized(target.treeLock) {
    val storedLayout = getLayout(target)
    var maxX = 0
    var maxY = 0
    for (it in storedLayout) {
      val prefSize = it.component.preferredSize
      maxX = maxOf(maxX, prefSize.width + it.x)
      maxY = maxOf(maxY, prefSize.height + it.y)
    }

    Dimension(maxX + target.insets.right, maxY + target.insets.bottom)
  }
}
