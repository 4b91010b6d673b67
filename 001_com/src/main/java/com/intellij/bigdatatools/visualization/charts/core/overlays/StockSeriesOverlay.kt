/*
 * Shows a multi-line label with the high, open, close and low values of every stock series at the
 * category nearest the mouse. mouseMoved rebuilds the label's lines on each call, one block per
 * series, and records the pixel x of the matched category in xPoint. paint then draws a vertical
 * guide at xPoint and the label.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.labels.Label
import com.intellij.bigdatatools.visualization.charts.core.labels.MultiLabel
import com.intellij.bigdatatools.visualization.charts.core.series.StockSeries
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import java.awt.Graphics2D
import java.awt.event.MouseEvent

/**
 * Mouse overlay for pinpoint label
 */
class StockSeriesOverlay(private val series: List<StockSeries>) : PinpointOverlay() {
    override val label: Label = MultiLabel()
    /**
     * Pixel x of the matched category; each series overwrites it, so the last series in the list
     * decides where the guide is drawn.
     */
    private var xPoint = 0

    override fun mouseMoved(e: MouseEvent): Boolean {
        if (!isMouseOver(e)) {
            showLabel = false
            return false
        }
        // Lines are cleared on every move so they describe only the current position.
        val labelDataLines = (label as MultiLabel).dataLines
        labelDataLines.clear()

        for (stockSeries in series) {
            val xAxis = stockSeries.xAxis
            val xData = stockSeries.categories
            // If any series has no category near the mouse, the whole label is hidden even when
            // earlier series matched; a repaint is requested only if it had been visible.
            val pointDataIndex = getIndexClosestToMouse(xAxis, xData, e.point.x)
            if (pointDataIndex == -1) {
                val needToRepaint = showLabel
                showLabel = false
                labelPointIndex = -1
                return needToRepaint
            }

            val xScale = bounds.width / xAxis.range.length()

            // Data to pixel: with a width of 300 over a range of length 10, a value 4 above range
            // start lands 120 px right of bounds.x.
            xPoint = (bounds.x + (xData.getDouble(pointDataIndex) - xAxis.range.start) * xScale).toInt()

            // Each series adds five lines: the category in the series colour, then high, open,
            // close and low without a colour; a missing column name leaves only the suffix.
            labelDataLines.add(MultiLabel.DataLine(xData.name, xData.getFormatted(pointDataIndex), stockSeries.color))

            labelDataLines.add(MultiLabel.DataLine("${stockSeries.highValues?.name ?: ""} - (high)",
                                                   stockSeries.highValues.getFormatted(pointDataIndex), null))
            labelDataLines.add(MultiLabel.DataLine("${stockSeries.openValues?.name ?: ""} - (open)",
                                                   stockSeries.openValues.getFormatted(pointDataIndex), null))
            labelDataLines.add(MultiLabel.DataLine("${stockSeries.closeValues?.name ?: ""} - (close)",
                                                   stockSeries.closeValues.getFormatted(pointDataIndex), null))
            labelDataLines.add(MultiLabel.DataLine("${stockSeries.lowValues?.name ?: ""} - (low)",
                                                   stockSeries.lowValues.getFormatted(pointDataIndex), null))
        }

        // Empty here only when the series list is empty, and then nothing is shown.
        if (labelDataLines.isNotEmpty()) {
            // The label follows the cursor itself, not the snapped category position.
            label.point = e.point
            label.dirty = true
            showLabel = true
            return true
        }

        showLabel = false
        return false
    }

    override fun paint(g: Graphics2D) {
        if (!showLabel) return

        // Only a vertical guide at xPoint is drawn, with no horizontal line.
        if (showPerpendiculars) {
            g.color = ChartStyle.instance.gridColor
            g.drawLine(xPoint, bounds.y, xPoint, bounds.y + bounds.height)
        }

        drawLabel(g, label)
    }
}
