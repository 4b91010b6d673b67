/*
 * Provides a labelled, editable name/value table for note parameters inside a MigPanel form,
 * seeded from an optional map and read back as a map. init builds the model, the table and a panel
 * with the label above the decorated table; component adds that panel to the block, value collects
 * the rows, and setIsVisible shows or hides the whole block.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.common.components

import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.ui.TableUiUtils
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel
import net.miginfocom.layout.CC
import org.jetbrains.annotations.Nls

class NoteParamsComponent(panel: MigPanel, @Nls label: String, defaultValue: Map<String, String>?) : UiComponent {

  private val paramsTableModel: DefaultTableModel
  private val paramsTable: JBTable
  private val paramsPanel: JPanel
  private val block = MigBlock(panel)

  init {
    paramsTableModel = DefaultTableModel().apply {
      addColumn(DbMessagesBundle.message("job.configuration.note.property.name"))
      addColumn(DbMessagesBundle.message("job.configuration.note.property.value"))
    }
    // A null default leaves the table empty; otherwise the map's iteration order sets the row
    // order.
    defaultValue?.forEach { (key, value) ->
      paramsTableModel.addRow(arrayOf(key, value))
    }
    paramsTable = JBTable(paramsTableModel).apply {
      // Keeps the columns fixed, since value reads view columns 0 and 1 as name and value, and
      // reordering would swap them.
      tableHeader.reorderingAllowed = false
    }

    paramsPanel = JPanel(BorderLayout()).apply {
      border = BorderFactory.createEmptyBorder(10, 0, 0, 0)
      add(JLabel(label), BorderLayout.NORTH)
      add(TableUiUtils.decorateTable(paramsTable, paramsTableModel) { arrayOf("", "") }, BorderLayout.CENTER)
    }
  }

  override val component: MigBlock get() {
    // Each read adds the panel to the block with span, grow and push, so it fills the row.
    val cc = CC().span().grow().push()
    block.add(paramsPanel, cc)

    return block
  }

  override val value: Map<String, String> get() {
    // Rows whose name and value are both blank are skipped, and a repeated name keeps its last
    // value.
    return (0 until paramsTableModel.rowCount).map {
      val name = paramsTable.getValueAt(it, 0) as String
      val value = paramsTable.getValueAt(it, 1) as String
      name to value
    }.filter { !(it.first.isBlank() && it.second.isBlank()) }.toMap()
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }
}
