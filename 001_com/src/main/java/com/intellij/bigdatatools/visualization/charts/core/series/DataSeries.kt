/*
 * Named chart component with a series colour, plus a segment-versus-range overlap test that
 * subclasses use to skip segments outside the axes.
 */
package com.intellij.bigdatatools.visualization.charts.core.series

import com.intellij.bigdatatools.visualization.charts.core.ChartComponent
import java.awt.Color
import kotlin.ranges.ClosedRange

abstract class DataSeries(val name: String) : ChartComponent() {

  open val multiColor: Boolean = false

  open var color: Color = Color(124, 181, 236)


  companion object {
    // Endpoints may come in either order, so range 0..10 and a line from 12 to 8 still overlap.
    fun isOverlaps(range: ClosedRange<Double>, lineStart: Double, lineEnd: Double): Boolean =
      if (lineStart < lineEnd)
        range.endInclusive >= lineStart && lineEnd >= range.start
      else
        range.endInclusive >= lineEnd && lineStart >= range.start
  }
}
