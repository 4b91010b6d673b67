/*
 * Shows a palette as a left-aligned row of 16-pixel swatches. setPalette keeps the list for the
 * palette getter and rebuilds all swatches from each pair's color property.
 */
package com.intellij.bigdatatools.visualization.charts.style

import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.JPanel

/**
 * A row of the palette's colors, in the current look and feel.
 */
class PalettePanel : JPanel(FlowLayout(FlowLayout.LEFT, 2, 2)) {
  private var colors: List<ChartsJBColor> = emptyList()

  val palette: List<ChartsJBColor>
    get() = colors

  fun setPalette(colors: List<ChartsJBColor>) {
    this.colors = colors
    removeAll()
    for (color in colors) {
      add(ColorSwatch().apply {
        this.color = color.color
        // Swatches take the panel's background, so their 2-pixel frame blends in.
        background = this@PalettePanel.background
        preferredSize = Dimension(16, 16)
      })
    }
    revalidate()
    repaint()
  }
}
