/*
 * Lists data series as a colored dot followed by the series name, either stacked in a column or
 * laid out in a row. getMinimumSize measures the names in the legend font to size the block. paint
 * reuses that size to center the block in bounds and steps through the series in insertion order.
 * paint draws straight onto the given graphics, so the font and color it sets remain afterwards.
 */
package com.intellij.bigdatatools.visualization.charts.core.legends

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import com.intellij.bigdatatools.visualization.charts.core.series.DataSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import java.awt.Dimension
import java.awt.Graphics2D
import kotlin.math.max

class Legend(position: ChartComponent.Position = ChartComponent.Position.BOTTOM,
             var layout: Layout = Layout.VERTICAL) : ChartComponent(position) {
  private val series = ArrayList<DataSeries>()

  /**
   * There is no duplicate check, so a series added twice is listed twice.
   */
  fun addSeries(dataSeries: DataSeries) {
    series.add(dataSeries)
  }

  override fun getMinimumSize(g: Graphics2D): Dimension {
    g.font = ChartStyle.instance.legendFont

    if (layout == Layout.VERTICAL) {
      var maxText = Dimension()

      for (s in series) {
        maxText = Dimension(max(maxText.width, StringMeasurement.getStringWidth(g, s.name)),
                            max(maxText.height, StringMeasurement.getStringHeight(g)))
      }

      // Column width is three gaps plus the dot and the widest name; height is n + 2 gaps plus n
      // rows, so two series 12 high with spacing 5 need 4 * 5 + 2 * 12 = 44.
      return Dimension(ChartStyle.instance.legendVSpacing * 3 + ChartStyle.instance.legendMarkSize + maxText.width,
                       (series.size + 2) * ChartStyle.instance.legendVSpacing + series.size * maxText.height)
    }
    else {
      var maxText = Dimension()

      for (s in series) {
        maxText = Dimension(maxText.width + StringMeasurement.getStringWidth(g, s.name), max(maxText.height, StringMeasurement.getStringHeight(g)))
      }

      // Row width sums every name plus one dot and one gap per series, plus two extra gaps; height
      // is the taller of text and dot, with a gap above and below. With no series, both layouts
      // still reserve the outer gaps.
      return Dimension((series.size + 2) * ChartStyle.instance.legendHSpacing + ChartStyle.instance.legendMarkSize * series.size + maxText.width,
                       ChartStyle.instance.legendHSpacing * 2 + max(maxText.height, ChartStyle.instance.legendMarkSize))
    }
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible) {
      return
    }

    val size = getMinimumSize(g)
    val spacing = if (layout == Layout.VERTICAL) ChartStyle.instance.legendVSpacing else ChartStyle.instance.legendHSpacing
    // Centers the block horizontally, then moves in by one gap to where the first dot goes.
    var x = bounds.x + bounds.size.width / 2 - size.width / 2 + spacing
    val startY: Int
    if (layout == Layout.HORIZONTAL) {
      startY = bounds.y - spacing + bounds.size.height / 2
    }
    else {
      // Recovers the tallest text height from the minimum size. With no series this is zero.
      val singleLine = if (series.isEmpty()) 0 else (size.height - (series.size + 2) * spacing) / series.size
      // With the size of 44 from the example above, (44 - 20) / 2 gives 12, so the first row
      // starts spacing plus 6 below the top of bounds.
      startY = bounds.y + spacing + singleLine / 2
    }

    var y = startY

    for (s in series) {
      g.font = ChartStyle.instance.legendFont
      val labelSize = StringMeasurement.getStringRect(g, s.name)

      // Multi-color series get no dot but keep its space, so their names line up with the others.
      if (!s.multiColor) {
        g.color = s.color
        g.fillOval(x, y + labelSize.height.toInt() / 2 - ChartStyle.instance.legendMarkSize / 2 - (labelSize.height + labelSize.y).toInt() / 2,
                   ChartStyle.instance.legendMarkSize, ChartStyle.instance.legendMarkSize)
      }

      g.color = ChartStyle.instance.axisFontColor
      g.drawString(s.name, x + spacing + ChartStyle.instance.legendMarkSize, y + labelSize.height.toInt() - (labelSize.height + labelSize.y).toInt())
      if (layout == Layout.VERTICAL) {
        // Column rows advance by their own text height plus a gap; row entries advance by the name
        // width, the dot and two gaps.
        y += labelSize.height.toInt() + spacing
      }
      else {
        x += labelSize.width.toInt() + ChartStyle.instance.legendMarkSize + spacing * 2
      }
    }
  }

  enum class Layout {
    VERTICAL, HORIZONTAL
  }
}
