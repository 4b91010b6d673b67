/*
 * Edits a list of key/value tags in a table with add and remove toolbar buttons, keeping the
 * original list as a baseline for change detection and revert. The table works on copies of the
 * tags, so cell edits change rows in place without touching the baseline. updateExternally
 * replaces both the table rows and the baseline.
 */
package com.jetbrains.bigdatatools.common.ui.components

import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.ui.components.models.RfsTag
import com.jetbrains.bigdatatools.common.ui.components.models.toMap
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.BorderLayout
import javax.swing.JPanel

class TagsComponent(private var originTags: List<RfsTag>?) {
  private val columnInfos = arrayOf(NameColumn(), ValueColumn())
  val tableModel = ListTableModel<RfsTag>(columnInfos, originTags?.map { it.copy() }?.toMutableList() ?: mutableListOf())

  val table: TableView<RfsTag> = TableView<RfsTag>(tableModel).apply {
    background = UIUtil.getTextFieldBackground()
    emptyText.text = MessagesBundle.message("metainfo.tags.empty")
  }

  val component: JPanel = JPanel(BorderLayout()).apply {
    background = UIUtil.getTextFieldBackground()
    add(createTableDecorator(), BorderLayout.CENTER)
  }

  private fun createTableDecorator(): JPanel {
    return ToolbarDecorator.createDecorator(table)
      .disableUpAction()
      .disableDownAction()
      .setAddAction {
        // Appends a blank tag and opens the key cell of that new last row for editing.
        tableModel.addRow(RfsTag("", ""))
        table.editCellAt(table.rowCount - 1, 0)
      }
      .setRemoveAction {
        for (item in table.selectedObjects) {
          // Each selected tag's index is looked up again before removal, so rows shifting after an
          // earlier removal don't matter.
          tableModel.removeRow(tableModel.indexOf(item))
        }
      }
      .createPanel()

  }

  fun updateExternally(tags: List<RfsTag>) {
    val newTags = tags.map { it.copy() }
    // Table rows get their own copies, separate from the new baseline, so later in-place edits
    // can't change what isModified compares against.
    tableModel.items = newTags.map { it.copy() }.toMutableList()
    originTags = newTags
  }

  fun isModified(): Boolean {
    // Compares every row, blank ones included, so an added but unfilled row counts as a change. A
    // null baseline is treated as empty.
    return table.items != (originTags ?: emptyList<RfsTag>())
  }

  fun revert() {
    tableModel.items = originTags?.map { it.copy() }?.toMutableList() ?: mutableListOf()
  }

  fun getValue(): List<RfsTag> {
    // Drops rows with blank keys, such as a row that was added and left empty.
    return table.items.filter { it.key.isNotBlank() }
  }

  fun getValueAsMap(): Map<String, String> = getValue().toMap()

  private class NameColumn : ColumnInfo<RfsTag, String>(MessagesBundle.message("metainfo.tags.key")) {
    override fun valueOf(item: RfsTag) = item.key

    override fun isCellEditable(item: RfsTag) = true

    override fun setValue(item: RfsTag, value: String) {
      item.key = value
    }
  }

  private class ValueColumn : ColumnInfo<RfsTag, String>(MessagesBundle.message("metainfo.tags.value")) {
    override fun valueOf(item: RfsTag) = item.value

    override fun isCellEditable(item: RfsTag) = true

    override fun setValue(item: RfsTag, value: String) {
      item.value = value
    }
  }
}
