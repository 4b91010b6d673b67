/*
 * Copies the selected rows of a ColorTableModel table to the clipboard as hex colour strings, one
 * row per line.
 */
package com.intellij.bigdatatools.visualization.charts.style

import com.intellij.ide.CopyProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ide.CopyPasteManager
import java.awt.datatransfer.StringSelection
import javax.swing.JTable

class ColorTableCopyProvider(private val table: JTable) : CopyProvider {

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun performCopy(dataContext: DataContext) {
    val rows = table.selectedRows
    val columns = table.selectedColumns
    // Tables with any other model copy nothing.
    val model = table.model as? ColorTableModel ?: return
    if (rows.isEmpty() || columns.isEmpty()) return

    // Selecting column 0 or 1 copies the light value from column 0, and selecting column 2 or 3
    // copies the dark value from column 2.
    val saveLight = columns.contains(0) || columns.contains(1)
    val saveDark = columns.contains(2) || columns.contains(3)
    val clip = StringBuilder()
    for (row in rows) {
      // When both sides are selected, each line reads "light;dark".
      if (saveLight && saveDark) {
        clip.append(fromColorToHexString(model.getValueAt(row, 0) as Int)).append(';')
        clip.append(fromColorToHexString(model.getValueAt(row, 2) as Int)).append('\n')
      }
      else {
        // Example: if only column 3 is selected, each line holds the row's column 2 value.
        val s = if (saveLight) fromColorToHexString(model.getValueAt(row, 0) as Int) else fromColorToHexString(model.getValueAt(row, 2) as Int)
        clip.append(s).append('\n')
      }
    }
    val contents = CopyPasteManager.getInstance()
    contents.setContents(StringSelection(clip.toString()))
  }

  /**
   * Copy is enabled whenever any cell is selected, even though performCopy does nothing for a
   * model that is not a ColorTableModel.
   */
  override fun isCopyEnabled(dataContext: DataContext): Boolean = table.selectedRowCount > 0 && table.selectedColumnCount > 0

  override fun isCopyVisible(dataContext: DataContext): Boolean = true
}
