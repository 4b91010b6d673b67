/*
 * Each install pushes the component's current value into the model's filters at once and again on
 * every change, then calls onChange. Nothing is pushed while the table has no data model or the
 * model has no filters, but onChange is still called.
 */
package com.jetbrains.bigdatatools.common.monitoring.data.model

import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.common.ui.filter.CountFilterPopupComponent
import com.jetbrains.bigdatatools.common.ui.filter.DateFilterPopupComponent
import com.jetbrains.bigdatatools.common.ui.filter.DateFilterType
import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

/**
 * Joins the filter popups of a table's toolbar to the filters of the table's data model.
 */
object FilterAdapter {
  /**
   * A null value removes the filter, because FilterModel drops keys whose value is null.
   */
  fun updateFilter(filters: FilterModel, key: String, value: Any?) {
    filters.setFilter(DataModelFilter(key, value))
  }

  /**
   * Both ends go in one batch, so listeners of the filters hear one change instead of two.
   */
  fun updateFilter(filters: FilterModel, beginKey: String, endKey: String, begin: Long?, end: Long?) {
    filters.beginBatch()
    filters.setFilter(DataModelFilter(beginKey, begin))
    filters.setFilter(DataModelFilter(endKey, end))
    filters.endBatch()
  }

  fun install(tableModel: DataTableModel<*>, component: CountFilterPopupComponent, key: String, onChange: (Int) -> Unit) {
    tableModel.dataModel?.filters?.let { updateFilter(it, key, component.value) }
    component.addChangeListener { value ->
      tableModel.dataModel?.filters?.let { updateFilter(it, key, value) }
      onChange(value)
    }
  }

  fun install(tableModel: DataTableModel<*>, component: JTextComponent, key: String, onChange: (String) -> Unit) {
    // Empty text is stored as an empty string and not as null, so the filter stays set.
    tableModel.dataModel?.filters?.let { updateFilter(it, key, component.text) }
    component.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        tableModel.dataModel?.filters?.let { updateFilter(it, key, component.text) }
        onChange(component.text)
      }
    })
  }

  fun install(tableModel: DataTableModel<*>, component: DateFilterPopupComponent, beginKey: String, endKey: String,
              onChange: (DateFilterType, Long?, Long?) -> Unit) {
    tableModel.dataModel?.filters?.let { updateFilter(it, beginKey, endKey, component.begin, component.end) }
    component.addChangeListener { type, begin, end ->
      tableModel.dataModel?.filters?.let { updateFilter(it, beginKey, endKey, begin, end) }
      onChange(type, begin, end)
    }
  }
}
