/*
 * Filters a table's rows with a case-insensitive regular expression read from a text document.
 * installOn gives the table a new TableRowSorter, applies the current text once, then reapplies it
 * on every document change before running the optional callback.
 */
package com.jetbrains.bigdatatools.common.table

import com.jetbrains.bigdatatools.ui.doOnChange
import javax.swing.JTable
import javax.swing.RowFilter
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter
import javax.swing.text.Document
import java.util.regex.PatternSyntaxException

object FilterSearch {
  fun filter(rowSorter: TableRowSorter<TableModel>, filter: Document) {
    val searchString = filter.getText(0, filter.length)
    // Blank or whitespace-only text clears the filter, so every row shows.
    rowSorter.rowFilter = if (searchString.trim().isEmpty()) {
      null
    }
    else {
      try {
        // With no column indices given, a row is kept if any column matches.
        RowFilter.regexFilter("(?i)$searchString")
      }
      catch (e: PatternSyntaxException) {
        // An incomplete expression keeps the current filter until the text is valid.
        return
      }
    }
  }

  fun installOn(table: JTable, filter: Document, onFilter: (() -> Unit)? = null) {
    val rowSorter = TableRowSorter(table.model)
    table.rowSorter = rowSorter
    filter(rowSorter, filter)
    filter.doOnChange {
      filter(rowSorter, filter)
      onFilter?.invoke()
    }
  }
}
