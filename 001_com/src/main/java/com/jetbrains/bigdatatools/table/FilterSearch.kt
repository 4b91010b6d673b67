/*
 * Filters a JTable's rows live from a text Document. installOn gives the table a new
 * TableRowSorter, applies the current text once, and reapplies it on each document change,
 * followed by the optional callback. The text is used as a regular expression, so characters such
 * as "." or "*" keep their regex meaning.
 */
package com.jetbrains.bigdatatools.table

import com.jetbrains.bigdatatools.ui.doOnChange
import javax.swing.JTable
import javax.swing.RowFilter
import javax.swing.table.TableModel
import javax.swing.table.TableRowSorter
import javax.swing.text.Document
import java.util.regex.PatternSyntaxException

object FilterSearch {
  internal fun filter(rowSorter: TableRowSorter<TableModel>, filter: Document) {
    val text = filter.getText(0, filter.length)
    // "(?i)" makes the match case-insensitive
    rowSorter.rowFilter = if (text.trim().isEmpty()) null else try {
      RowFilter.regexFilter("(?i)$text")
    } catch (e: PatternSyntaxException) {
      // An invalid pattern returns before the assignment, so the previous filter stays; typing
      // "a(" after "a" keeps filtering by "a".
      return
    }
  }

  fun installOn(table: JTable, filter: Document, onFilter: (() -> Unit)? = null) {
    val rowSorter = TableRowSorter(table.model)
    table.rowSorter = rowSorter

    fun filter() {
      filter(rowSorter, filter)
      onFilter?.invoke()
    }

    filter(rowSorter, filter)
    filter.doOnChange { filter() }
  }
}
