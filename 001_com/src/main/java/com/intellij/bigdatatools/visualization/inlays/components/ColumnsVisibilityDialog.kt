/*
 * Lets the user choose which columns of a result table stay visible. One check box is built per
 * entry of columns, in list order and ticked as the entry says. OK rebuilds the column model from
 * the ticked boxes alone.
 */
package com.intellij.bigdatatools.visualization.inlays.components

import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.bigdatatools.common.table.models.DataFrameColumnModel
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane

/** Ticks the columns of a result table to show; OK shows the ticked ones, in data order, and hides the others. */
class ColumnsVisibilityDialog(private val columnModel: DataFrameColumnModel,
                              private val columns: List<ColumnVisibility>) : DialogWrapper(null as Project?) {
  /**
   * index is the column's place in the data, handed back to addColumn so that a re-added column
   * reads the same data as before.
   */
  data class ColumnVisibility(val name: String, val index: Int, val visible: Boolean)

  /**
   * The boxes follow columns position by position, which lets doOKAction zip the two lists.
   */
  private val boxes = columns.map { JCheckBox(it.name, it.visible) }

  init {
    title = VisMessagesBundle.message("columns.visibility.action")
    init()
  }

  override fun createCenterPanel(): JComponent =
    JScrollPane(JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      boxes.forEach { add(it) }
    })

  override fun doOKAction() {
    // The first column is taken each time because removing it shifts the rest down, so the loop
    // ends with an empty model.
    while (columnModel.columnCount != 0) columnModel.removeColumn(columnModel.getColumn(0))
    columns.zip(boxes).filter { it.second.isSelected }.forEach { (column, _) -> columnModel.addColumn(column.index, column.name) }
    super.doOKAction()
  }
}
