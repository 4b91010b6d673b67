/*
 * Shows a string map as an editable two-column key/value table and reads the edited rows back as a
 * map; the constructor map fills the columns, and callers place the decorated panel built around
 * the table.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.components

import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.ui.TableUiUtils
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel

class TagsComponent(map: Map<String, String>) {
  private val tagsTable = JBTable()
  private val tagsModel: DefaultTableModel

  init {
    tagsModel = DefaultTableModel().apply {
      addColumn(DbMessagesBundle.message("dialog.cluster.tags.key"), map.keys.toTypedArray())
      addColumn(DbMessagesBundle.message("dialog.cluster.tags.value"), map.values.toTypedArray())
    }
    tagsTable.model = tagsModel
  }

  /**
   * Property initializers and init run in source order, so this runs after the model has been set
   * on the table.
   */
  private val decoratedTags = TableUiUtils.decorateTable(tagsTable, tagsModel) { arrayOf("", "") }

  val component: JPanel get() = decoratedTags

  val value: Map<String, String> get() {
    // Rows with both cells blank are dropped, and a repeated key keeps its lowest row because
    // toMap keeps the last pair.
    return (0 until tagsModel.rowCount).map {
      val name = tagsModel.getValueAt(it, 0) as String
      val value = tagsModel.getValueAt(it, 1) as String
      name to value
    }.filter { !(it.first.isBlank() && it.second.isBlank()) }.toMap()
  }
}
