package com.jetbrains.bigdatatools.common.table.search

/**
 * Steps through every cell of every table in row-major order, wrapping from the last table to the
 * first. `tables` must not be empty, or first() throws.
 */
class TablesSearchIterator(val tables: List<SearchAwareMaterialTable>) {

  private var current = TableSearchIndex(tables.first(), 0, 0)
  private var marked = current.copy()

  fun mark() {
    marked = current.copy()
  }

  fun hasUnmarked(): Boolean {
    // True until iteration has come back to the cell saved by mark(), which detects a full cycle.
    return current != marked
  }

  /**
   * Returns the position before the move. In a 2x3 table, (0,2) becomes (1,0) and (0,2) is
   * returned.
   */
  fun next() = move {
    if (current.row + 1 == current.table.rowCount && current.column + 1 == current.table.columnCount) {
      current.table = if (current.table == tables.last()) {
        tables.first()
      }
      else {
        tables[tables.indexOf(current.table) + 1]
      }
      current.row = 0
      current.column = 0
    }
    else if (current.column + 1 == current.table.columnCount) {
      current.column = 0
      current.row++
    }
    else {
      current.column++
    }
  }

  fun previous() = move {
    if (current.row == 0 && current.column == 0) {
      current.table = if (current.table == tables.first()) {
        tables.last()
      }
      else {
        tables[tables.indexOf(current.table) - 1]
      }
      current.row = current.table.rowCount - 1
      current.column = current.table.columnCount - 1
    }
    else if (current.column == 0) {
      current.column = current.table.columnCount - 1
      current.row--
    }
    else {
      current.column--
    }
  }

  fun reset() {
    // Moves back to the first cell but leaves the marked position unchanged.
    current.table = tables.first()
    current.row = 0
    current.column = 0
  }

  private fun move(action: () -> Unit): TableSearchIndex {
    val value = current.copy()
    action()
    return value
  }

}
