/*
 * Lets the user edit a palette name and a list of light/dark color pairs in two tabs: a table with
 * swatch and hex columns, and plain text with one pair per line. The table model is the working
 * copy. Switching tabs copies data across: the text is parsed into the model when the table tab
 * (index 0) is selected, and the model is written to the text area otherwise, so getPalette reads
 * whichever tab is shown.
 */
package com.intellij.bigdatatools.visualization.charts.style

import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle.message
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.table.JBTable
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.ListSelectionModel

class PaletteDialog(paletteName: String, palette: List<ChartsJBColor>) : DialogWrapper(null, false) {
  private val paletteNameField = JTextField(paletteName)
  private val tableModel = ColorTableModel(palette.toMutableList())
  private val table = object : JBTable(tableModel) {}
  private val textArea = JTextArea()
  private val tabs = JBTabbedPane()

  init {
    tabs.addTab(message("colorScheme.tab.table"), createTablePanel())
    tabs.addTab(message("colorScheme.tab.text"), createTextPanel())
    // DialogWrapper.init builds the content through createCenterPanel, which places tabs, so both
    // tabs are added before this call.
    init()
    title = message("colorScheme.edit.title")

    // Columns 0 and 2 show the light and dark colors as swatches edited with a picker. Columns 1
    // and 3 show the same colors as hex text.
    table.columnModel.columns.asSequence().forEachIndexed { i, item ->
      item.headerValue = when (i) {
        0 -> message("colorScheme.column.light.color")
        1 -> message("colorScheme.column.light.hex")
        2 -> message("colorScheme.column.dark.color")
        3 -> message("colorScheme.column.dark.hex")
        else -> ""
      }

      when (i) {
        0, 2 -> {
          item.cellRenderer = TableColorRenderer()
          item.cellEditor = TableColorPickerEditor(table)
        }
        else -> {
          item.cellRenderer = TableColorHexRenderer()
          item.cellEditor = TableColorHexEditor()
        }
      }
    }
    table.tableHeader.reorderingAllowed = false
    table.selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION

    tabs.addChangeListener {
      if (tabs.selectedIndex == 0) {
        tableModel.setRows(textToModel())
      }
      else {
        textArea.text = modelToText()
      }
    }
  }

  fun getPaletteName() = paletteNameField.text

  fun getPalette(): List<ChartsJBColor> {
    // Text-tab edits that have not yet been copied to the model are parsed straight from the text
    // area.
    return if (tabs.selectedIndex == 0) tableModel.palette else textToModel()
  }

  private fun createTablePanel(): JPanel {
    val panel = ToolbarDecorator.createDecorator(table)
      .setAddAction {
        tableModel.addRow(ChartsJBColor(Color.RED, Color.RED))
        // The new row is last in the model, but its view position can differ if the table is
        // sorted, so it is converted before its light color cell is selected and edited.
        val tableIndex = table.convertRowIndexToView(tableModel.rowCount - 1)
        table.setRowSelectionInterval(tableIndex, tableIndex)
        table.editCellAt(tableIndex, 0)
        TableUtil.scrollSelectionToVisible(table)
      }
      .setRemoveAction {
        // Only the row at table.selectedRow is removed, mapped back to its model index; -1 means
        // there is no selection.
        if (table.selectedRow != -1) {
          val modelIndex = table.convertRowIndexToModel(table.selectedRow)
          tableModel.removeRow(modelIndex)
        }
      }
      .createPanel()
    return panel
  }

  private fun createTextPanel(): JPanel {
    val scrollPane = JBScrollPane(textArea).also {
      it.border = null
    }
    val hint = JLabel("<html>${message("colorScheme.text.hint")}</html>")
    val panel = JPanel(BorderLayout())
    panel.add(scrollPane, BorderLayout.CENTER)
    panel.add(hint, BorderLayout.SOUTH)
    return panel
  }

  private fun modelToText(): String {
    val sb = StringBuilder()
    repeat(tableModel.rowCount) {
      // Masking with 0xffffff drops alpha, so 0xFFFF0000 prints as #FF0000.
      sb.append("#%06X".format(tableModel.getLight(it) and 0xffffff)).append(";\t")
      sb.append("#%06X".format(tableModel.getDark(it) and 0xffffff)).append(System.lineSeparator())
    }
    return sb.toString()
  }

  private fun textToModel(text: String): List<ChartsJBColor> {
    // Splitting on \n still handles the \r\n line separator written by modelToText, because trim
    // removes the \r. Lines without a ';' or with non-hex values are skipped.
    return text.split("\n").mapNotNull {
      val split = it.split(";")
      if (split.size < 2) null
      else {
        // drop(1) removes the leading '#', so '#FF0000' parses to 0xFF0000.
        val light = split[0].trim().drop(1).toIntOrNull(16) ?: return@mapNotNull null
        val dark = split[1].trim().drop(1).toIntOrNull(16) ?: return@mapNotNull null
        ChartsJBColor(light, dark)
      }
    }
  }

  private fun textToModel() = textToModel(textArea.text)

  override fun createCenterPanel(): JComponent {
    val panel = JPanel(BorderLayout())

    val top = JPanel(BorderLayout()).also {
      it.add(JLabel(message("colorScheme.title")), BorderLayout.LINE_START)
      it.add(paletteNameField, BorderLayout.CENTER)
    }

    panel.add(top, BorderLayout.NORTH)
    panel.add(tabs, BorderLayout.CENTER)
    return panel
  }

  /**
   * DialogWrapper saves and restores the dialog's size and position under this key.
   */
  override fun getDimensionServiceKey(): String {
    return "com.intellij.bigdatatools.visualization.charts.style.palette.bounds"
  }
}
