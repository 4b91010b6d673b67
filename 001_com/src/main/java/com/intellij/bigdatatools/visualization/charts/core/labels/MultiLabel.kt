/*
 * Draws a rounded box with an optional header above rows of name and value, each row optionally
 * led by a colored dot. update measures the text in the label font to set width, height and the
 * name column width, which paint uses for layout. Text height h serves as the spacing unit
 * throughout.
 */
package com.intellij.bigdatatools.visualization.charts.core.labels

import com.intellij.bigdatatools.visualization.charts.core.style.ChartStyle
import com.intellij.bigdatatools.visualization.charts.core.utils.StringMeasurement
import java.awt.Color
import java.awt.Graphics2D

class MultiLabel : Label() {
  var header = ""
  var dataLines: MutableList<DataLine> = ArrayList()
  private var namesMaxWidth = 0

  override fun update(g: Graphics2D) {
    // After changing header or dataLines, set dirty to true, or the old size is kept.
    if (!dirty) return
    val oldFont = g.font
    g.font = ChartStyle.instance.labelFont
    var valuesMaxWidth = 0
    namesMaxWidth = 0
    dataLines.forEach {
      namesMaxWidth = namesMaxWidth.coerceAtLeast(StringMeasurement.getStringWidth(g, it.name))
      valuesMaxWidth = valuesMaxWidth.coerceAtLeast(StringMeasurement.getStringWidth(g, it.value))
    }
    val maxWidth = (namesMaxWidth + valuesMaxWidth).coerceAtLeast(StringMeasurement.getStringWidth(g, header))
    val stringHeight = StringMeasurement.getStringHeight(g)
    val labelTextOffset = stringHeight
    // Value text starts at namesMaxWidth + 4h, so 5h leaves h of padding after it; names 40,
    // values 30, h 10 give width 120.
    width = maxWidth + 5 * labelTextOffset
    // Each row takes 2h plus h at the bottom; a header and 3 rows with h 10 give 4 * 20 + 10 = 90.
    height = (dataLines.size + if (header.isEmpty()) 0 else 1) * (stringHeight + labelTextOffset) + labelTextOffset
    // g is the caller's graphics, not a copy, so its font is restored.
    g.font = oldFont
    dirty = false
  }

  override fun paint(g: Graphics2D) {
    //prepare graphics
    val g2d = g.create() as Graphics2D
    try {
      g2d.font = ChartStyle.instance.labelFont
      val stringHeight = StringMeasurement.getStringHeight(g2d)
      g2d.translate(finalPoint.x, finalPoint.y)
      g2d.color = ChartStyle.instance.labelColor
      g2d.fillRoundRect(0, 0, width, height, 10, 10)
      g2d.color = ChartStyle.instance.labelFontColor
      // First baseline at 2h, then 2h per row, matching the height computed in update.
      var yPos = stringHeight + stringHeight
      if (header.isNotEmpty()) {
        g2d.drawString(header, stringHeight, yPos)
        yPos += stringHeight + stringHeight
      }
      for (line in dataLines) {
        if (line.color != null) {
          g2d.color = line.color
          // The dot's top sits h above the baseline, level with the text.
          g2d.fillOval(stringHeight, yPos - stringHeight, stringHeight, stringHeight)
        }
        g2d.color = ChartStyle.instance.labelFontColor
        g2d.drawString(line.name, stringHeight * 3, yPos)
        g2d.drawString(line.value, namesMaxWidth + stringHeight * 4, yPos)
        yPos += stringHeight + stringHeight
      }
    }
    finally {
      g2d.dispose()
    }
  }

  /**
   * A null color draws no dot for that row.
   */
  data class DataLine(val name: String, val value: String, val color: Color?)
}
