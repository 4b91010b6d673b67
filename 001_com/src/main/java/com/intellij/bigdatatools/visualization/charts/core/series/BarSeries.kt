/*
 * Draws one bar per category for each values column, either side by side (GROUPED) or on top of
 * each other (STACKED), and either horizontally (ROWS) or vertically (COLUMNS). paint sets the
 * clip and hands off to paintRows or paintColumns. Both follow the same steps: pick the category
 * indices visible on the categories axis, split each category band, and paint one rectangle per
 * column in that column's entry of colors. Bars start at the pixel of value 0, not at the plot
 * edge.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.getDoubleOrZero

import java.awt.Color
import java.awt.Graphics2D
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class BarSeries(name: String,
                val categoriesColumn: Column<*>,
                val valuesColumns: List<Column<*>>,
                val categoriesAxis: Axis,
                val yAxis: Axis,
                var type: Type = Type.GROUPED,
                private var orientation: Orientation = Orientation.ROWS) : DataSeries(name) {
  override var color = Color(124, 181, 236)
    set(value) {
      field = value
      colors = updateColors()
    }

  /**
   * Holds one palette color per values column, indexed like valuesColumns, and is rebuilt whenever
   * color is set.
   */
  var colors = updateColors()
    private set

  enum class Type { GROUPED, STACKED }

  enum class Orientation { ROWS, COLUMNS }

  private fun updateColors(): Array<Color> {
    return valuesColumns.mapIndexed { index, _ -> ChartStyle.instance.getColor(index) }.toTypedArray()
  }

  private fun paintRows(g: Graphics2D) {
    val categoriesScale = bounds.height / categoriesAxis.range.length()
    val valuesScale = bounds.width / yAxis.range.length()

    // This is the pixel offset of value 0 from the plot's left edge. With an axis start of -5 and
    // valuesScale 10 it is -50, so bars start at bounds.x + 50.
    val axisShift = (yAxis.range.start.toDouble() * valuesScale).toInt()

    // Visible categories run from the truncated start of the range to its rounded-up end, bounded
    // by the column size. A range of 1.5..4.2 paints indices 1 to 4.
    val fromIndex = max(0, categoriesAxis.range.start.toDouble().toInt())
    val toIndex = min(categoriesColumn.size, ceil(categoriesAxis.range.endInclusive.toDouble()).toInt())

    for (i in fromIndex until toIndex) {
      // Category bands stack upward, so index 0 sits at the bottom.
      val yEndPos = (
        bounds.y + bounds.height + (categoriesAxis.range.start.toDouble() - i) * categoriesScale).toInt()
      var yStartPos = yEndPos - categoriesScale.toInt()
      var height = max(yEndPos - yStartPos, 1)
      if (type == Type.GROUPED) {
        // Grouped bars share 80% of the band after a 10% margin. A band of 50 with 4 columns gives
        // bars 10 high, 10 apart, starting 5 in. A band of 1 gets no margin.
        val singleHeight = max((height * 0.8 / valuesColumns.size).toInt(), 1)
        val shift = (height * 0.8 / valuesColumns.size).toInt()
        yStartPos += if (height == 1) 0 else (height * 0.1).toInt()
        valuesColumns.forEachIndexed { j, yData ->
          g.color = colors[j]
          var width = (yData.getDoubleOrZero(i) * valuesScale).toInt()

          // A negative width is flipped, and the bar is moved left by its length so it ends at the
          // zero line.
          val widthShift = if (width < 0) {
            width = -width
            width
          }
          else 0

          g.fillRect(bounds.x - widthShift - axisShift, yStartPos, width, singleHeight)
          yStartPos += shift
        }
      }
      else {
        // Positive values pile rightward from zero in positiveShift. Negative values pile leftward
        // in negativeShift, which stays at or below 0.
        var positiveShift = 0
        var negativeShift = 0
        val yShift = if (height == 1) 0 else (height * 0.1).toInt()
        height = if (height == 1) 1 else (height * 0.8).toInt()
        valuesColumns.forEachIndexed { j, yData ->
          g.color = colors[j]
          val width = (yData.getDoubleOrZero(i) * valuesScale).toInt()
          val (shift, resultWidth) = if (width > 0)
            Pair(positiveShift, 0)
          else {
            Pair(negativeShift, -width)
          }

          if (width > 0)
            positiveShift += width
          else
            negativeShift += width

          g.fillRect(bounds.x + shift - resultWidth - axisShift, yStartPos + yShift,
                     abs(width), height)
        }
      }
    }
  }

  private fun paintColumns(g: Graphics2D) {
    val categoriesScale = bounds.width / categoriesAxis.range.length()
    val valuesScale = bounds.height / yAxis.range.length()

    val fromIndex = max(0, categoriesAxis.range.start.toDouble().toInt())
    val toIndex = min(categoriesColumn.size, ceil(categoriesAxis.range.endInclusive.toDouble()).toInt())

    for (i in fromIndex until toIndex) {
      var xStartPos = (bounds.x + (-categoriesAxis.range.start.toDouble() + i) * categoriesScale).toInt()
      val xEndPos = xStartPos + categoriesScale.toInt()
      var width = max(xEndPos - xStartPos, 1)
      // This is the vertical offset of value 0 from the plot bottom, derived like the horizontal
      // offset in paintRows.
      val axisShift = (yAxis.range.start.toDouble() * valuesScale).toInt()
      if (type == Type.GROUPED) {
        val singleWidth = max((width * 0.8 / valuesColumns.size).toInt(), 1)
        val shift = (width * 0.8 / valuesColumns.size).toInt()
        xStartPos += if (width == 1) 0 else (width * 0.1).toInt()
        valuesColumns.forEachIndexed { j, yData ->
          g.color = colors[j]
          var height = (yData.getDoubleOrZero(i) * valuesScale).toInt()
          // A positive bar's top lies height above the zero line, while a negative bar starts at
          // the zero line and extends down.
          val heightShift = if (height < 0) {
            height = -height
            0
          }
          else height

          g.fillRect(xStartPos, bounds.y + bounds.height - heightShift + axisShift, singleWidth, height)
          xStartPos += shift
        }
      }
      else {
        // With stacked columns, values 3, -2 and 4 at a scale of 10 give a bar from 0 up to 30,
        // one from 0 down to 20, and one from 30 up to 70.
        var positiveShift = 0
        var negativeShift = 0
        val xShift = if (width == 1) 0 else (width * 0.1).toInt()
        width = if (width == 1) 1 else (width * 0.8).toInt()
        valuesColumns.forEachIndexed { j, yData ->
          g.color = colors[j]
          val height = (yData.getDoubleOrZero(i) * valuesScale).toInt()
          val (shift, resultHeight) = if (height > 0)
            Pair(positiveShift, height)
          else {
            Pair(negativeShift, 0)
          }

          if (height > 0)
            positiveShift += height
          else
            negativeShift += height

          g.fillRect(xStartPos + xShift, bounds.y + bounds.height - resultHeight - shift + axisShift, width, abs(height))
        }
      }
    }
  }

  override fun paint(g: Graphics2D) {
    if (!isVisible)
      return

    setClip(g)
    if (orientation == Orientation.ROWS)
      paintRows(g)
    else
      paintColumns(g)

    restoreClip(g)
  }
}
