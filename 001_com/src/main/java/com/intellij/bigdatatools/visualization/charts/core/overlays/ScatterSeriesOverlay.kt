/*
 * Finds the scatter point nearest the mouse and shows a pinpoint label for it. mouseMoved maps the
 * cursor from pixels into axis values, then scans the data in one of three ways: y holds an array
 * per row, x holds an array per row, or both are plain columns. The first point within the pixel
 * threshold sets the label text and position, along with the shared labelPointIndex and showLabel
 * state, which paint later draws. The Boolean result tells the caller whether the chart needs a
 * repaint.
 */
package com.intellij.bigdatatools.visualization.charts.core.overlays

import com.intellij.bigdatatools.visualization.charts.core.axes.Axis
import com.intellij.bigdatatools.visualization.charts.core.labels.Label
import com.intellij.bigdatatools.visualization.charts.core.labels.SingleLabel
import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.length
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import java.awt.Graphics2D
import java.awt.Point
import java.awt.event.MouseEvent
import kotlin.math.abs

/**
 * Mouse overlay for pinpoint label
 */
class ScatterSeriesOverlay(private val xData: Column<*>, private val yData: Column<*>,
                           private val xAxis: Axis, private val yAxis: Axis) : PinpointOverlay() {
    /**
     * Hit radius in pixels; it is turned into data units per axis below.
     */
    private val threshold = 10
    override val label: Label = SingleLabel()

    override fun mouseMoved(e: MouseEvent): Boolean {
        // Outside the overlay the label is hidden and the stored point cleared.
        if (!isMouseOver(e)) {
            showLabel = false
            labelPointIndex = -1
            return false
        }

        // Pixels per data unit, for example a width of 200 over a range of 0..100 gives xScale 2.
        val xScale = bounds.width / xAxis.range.length()
        val yScale = bounds.height / yAxis.range.length()

        // Inverse of the scale: with xScale 2 and the cursor 50 px right of bounds.x, mouseX is
        // range start + 25. The y line flips the offset because pixel y grows downward while axis
        // values grow upward.
        val mouseX = xAxis.range.start + (e.point.x - bounds.x) / xScale
        val mouseY = yAxis.range.start + (bounds.height - (e.point.y - bounds.y)) / yScale

        // With xScale 2 the 10 px threshold becomes 5 data units, so a point must lie within 5 of
        // mouseX.
        val dataThresholdX = threshold / xScale
        val dataThresholdY = threshold / yScale

        // Array y column: each row i has one x and several y values, and every (i, j) pair is a
        // candidate point.
        if (yData.type.isArray) {
            val yDataArray = yData as ArrayColumn<*>
            for (i in 0 until xData.size) {
                // Rows with a null x, an x outside the visible x range, or a null array are
                // skipped.
                if (xData.isNull(i) || !xAxis.range.contains(xData.getDouble(i)) || yDataArray[i] == null) continue
                for (j in yDataArray[i]!!.indices) {
                    if (xData.isNumerical()) {
                        if (abs(xData.getDouble(i) - mouseX) > dataThresholdX || abs(yDataArray.getDoubleValue(i, j) - mouseY) > dataThresholdY) continue
                    }
                    else {
                        // Non-numeric x is placed by row index, so row i matches when mouseX lies
                        // within 0.5 of i; the y value still has to be within the threshold.
                        if (i > mouseX + 0.5 || i < mouseX - 0.5 || abs(yDataArray.getDoubleValue(i, j) - mouseY) > dataThresholdY) continue
                    }
                    // Only the row index is stored, so hitting the same row again, even at another
                    // j, keeps the current label and requests no repaint.
                    if (labelPointIndex == i) return false

                    labelPointIndex = i

                    val pointX = (bounds.x + (xData.getDouble(i) - xAxis.range.start) * xScale).toInt()

                    // Data to pixel is the reverse of the mapping above, with y measured up from
                    // the bottom edge of bounds.
                    val pointY = (bounds.y + bounds.height - (yDataArray.getDoubleValue(i,
                                                                                        j) - yAxis.range.start) * yScale).toInt()

                    val singleLabel = label as SingleLabel
                    // The x value is shown as stored and the y value through formatter.
                    singleLabel.text = "${xData.name}: ${xData[i]}\n${yData.name}: ${formatter.format(yDataArray.getDoubleValue(i, j))}"
                    singleLabel.point = Point(pointX, pointY)

                    showLabel = true
                    return true
                }
            }
        }
        else if (xData.type.isArray) {
            val xDataArray = xData as ArrayColumn<*>
            for (i in 0 until yData.size) {
                if (yData.isNull(i) || !yAxis.range.contains(yData.getDouble(i)) || xDataArray[i] == null) continue
                for (j in xDataArray[i]!!.indices) {
                    if (yData.isNumerical()) {
                        if (abs(yData.getDouble(i) - mouseY) > dataThresholdY || abs(xDataArray.getDoubleValue(i, j) - mouseX) > dataThresholdX) continue
                    }
                    else {
                        if (i > mouseY + 0.5 || i < mouseY - 0.5 || abs(xDataArray.getDoubleValue(i, j) - mouseX) > dataThresholdX) continue
                    }
                    if (labelPointIndex == i) return false

                    labelPointIndex = i

                    val pointX = (bounds.x + (xDataArray.getDoubleValue(i, j) - xAxis.range.start) * xScale).toInt()
                    val pointY = (bounds.y + bounds.height - (yData.getDouble(i) - yAxis.range.start) * yScale).toInt()

                    val singleLabel = label as SingleLabel
                    singleLabel.text = "${yData.name}: ${yData[i]}\n${xData.name}: ${formatter.format(xDataArray.getDoubleValue(i, j))}"
                    singleLabel.point = Point(pointX, pointY)

                    showLabel = true
                    return true
                }
            }
        }
        else {
            // Plain columns: one point per row, skipping rows where either value is null.
            for (i in 0 until xData.size) {
                if (xData.isNotNull(i) && yData.isNotNull(i)) {
                    if (xData.isNumerical()) {
                        if (abs(xData.getDouble(i) - mouseX) > dataThresholdX || abs(yData.getDouble(i) - mouseY) > dataThresholdY) continue
                    }
                    else {
                        // For non-numeric x only the column band counts: row i matches when mouseX
                        // is in (i - 0.5, i + 0.5], and y is not compared.
                        if (i - 0.5 >= mouseX || i + 0.5 < mouseX) continue
                    }
                    if (labelPointIndex == i) return false

                    labelPointIndex = i //set the current data point so we can check and stop any unnecessary repaint later

                    val pointX = (bounds.x + (xData.getDouble(i) - xAxis.range.start) * xScale).toInt()
                    val pointY = (bounds.y + bounds.height - (yData.getDouble(i) - yAxis.range.start) * yScale).toInt()

                    val singleLabel = label as SingleLabel
                    singleLabel.text = "${xData.name}: ${xData[i]}\n${yData.name}: ${yData.getFormatted(i)}"
                    singleLabel.point = Point(pointX, pointY)

                    showLabel = true

                    return true
                }
            }
        }

        // No point was hit, so a repaint is needed only if a label was visible before.
        val needToRepaint = showLabel
        showLabel = false
        labelPointIndex = -1
        return needToRepaint
    }

    /**
     * Draws nothing unless mouseMoved left a label visible; the optional crosshair spans the whole
     * bounds through the label point and is drawn before the label so the label sits on top.
     */
    override fun paint(g: Graphics2D) {
        if (!showLabel) return
        if (showPerpendiculars) {
            g.color = ChartStyle.instance.gridColor
            g.drawLine(bounds.x, label.point.y, bounds.x + bounds.width, label.point.y)
            g.drawLine(label.point.x, bounds.y, label.point.x, bounds.y + bounds.height)
        }

        drawLabel(g, label)
    }

}
