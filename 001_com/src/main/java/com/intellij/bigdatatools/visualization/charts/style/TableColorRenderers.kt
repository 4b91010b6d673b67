/*
 * Provides the renderers and editors for the palette table's color and hex columns. Color cells
 * are drawn with one ColorSwatch that is reused for every cell. The picker editor shows a button
 * in the current color and opens a color chooser. The hex editor will not stop editing until its
 * text parses as hex. ColorSwatch fills its background, then the color inset by two pixels on
 * every side.
 */
package com.intellij.bigdatatools.visualization.charts.style

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.AbstractCellEditor
import javax.swing.JButton
import javax.swing.JColorChooser
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class TableColorRenderer : TableCellRenderer {
  private val swatch = ColorSwatch()

  override fun getTableCellRendererComponent(table: JTable, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                             row: Int, column: Int): Component {
    // Non-Int values render as black, and Color(int) ignores the top byte, so alpha is not shown.
    swatch.color = Color((value as? Int) ?: 0)
    swatch.background = if (isSelected) table.selectionBackground else table.background
    return swatch
  }
}

class TableColorHexRenderer : DefaultTableCellRenderer()

class TableColorPickerEditor(private val table: JTable) : AbstractCellEditor(), TableCellEditor {
  private var color: Int = 0
  private val button = JButton().apply {
    isBorderPainted = false
    addActionListener {
      // Cancelling the chooser keeps the old color but still stops editing, so the table gets back
      // the unchanged value.
      val chosen = JColorChooser.showDialog(table, null, Color(color))
      if (chosen != null) color = chosen.rgb
      fireEditingStopped()
    }
  }

  override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    color = (value as? Int) ?: 0
    button.background = Color(color)
    return button
  }

  /**
   * Returned as an Int, which ColorTableModel.setValueAt takes directly.
   */
  override fun getCellEditorValue(): Any = color
}

class TableColorHexEditor : AbstractCellEditor(), TableCellEditor {
  private val field = JTextField()

  override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
    field.text = value?.toString() ?: ""
    return field
  }

  override fun getCellEditorValue(): Any = field.text

  override fun stopCellEditing(): Boolean {
    // Returning false keeps the editor open on bad text such as #GG0000.
    if (fromHexString(field.text) == null) return false
    return super.stopCellEditing()
  }
}

internal class ColorSwatch : JComponent() {
  var color: Color = Color.BLACK

  init {
    isOpaque = true
  }

  override fun paintComponent(g: Graphics) {
    g.color = background
    g.fillRect(0, 0, width, height)
    g.color = color
    // For a 16x16 swatch this leaves a 12x12 square of color.
    g.fillRect(2, 2, width - 4, height - 4)
  }
}
