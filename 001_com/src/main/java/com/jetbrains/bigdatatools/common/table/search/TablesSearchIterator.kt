/*
 * Steps cell by cell through a list of tables in row-major order. It wraps from a table's last
 * cell to the next table that has rows, and from the last table back to the first. next() and
 * previous() return the position before the move, and hasUnmarked() reports whether the position
 * differs from the one saved by mark(). The list must be non-empty, because first() throws on an
 * empty list.
 */
package com.jetbrains.bigdatatools.common.table.search

class TablesSearchIterator(val tables: List<SearchAwareMaterialTable>) {

  /**
   * Starts at cell (0, 0) of the first table with rows, or of the first table if no table has
   * rows.
   */
  private var current = TableSearchIndex(tables.firstOrNull { it.rowCount > 0 } ?: tables.first(), 0, 0)
  private var marked = current.copy()

  fun mark() {
    marked = current.copy()
  }

  fun hasUnmarked(): Boolean {
    return current != marked
  }

  fun next() = move {
    // With 2 rows and 3 columns, (0, 2) moves to (1, 0), and (1, 2) moves to (0, 0) of the next
    // table with rows.
    if (current.table.rowCount == 0 || current.row + 1 == current.table.rowCount && current.column + 1 == current.table.columnCount) {
      var index = tables.indexOf(current.table)
      // Skips tables without rows and stops if it comes back around to the current table.
      do {
        index = (index + 1) % tables.size
      } while (tables[index].rowCount == 0 && tables[index] != current.table)
      current.table = tables[index]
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
    // Mirror of next(): in a 3-column table (1, 0) moves to (0, 2), and (0, 0) moves to the last
    // cell of the previous table with rows.
    if (current.table.rowCount == 0 || current.row == 0 && current.column == 0) {
      var index = tables.indexOf(current.table)
      do {
        index = (index - 1 + tables.size) % tables.size
      } while (tables[index].rowCount == 0 && tables[index] != current.table)
      current.table = tables[index]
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
    current.table = tables.firstOrNull { it.rowCount > 0 } ?: tables.first()
    current.row = 0
    current.column = 0
  }

  private fun move(action: () -> Unit): TableSearchIndex {
    // Takes the copy before the action because the action changes current in place.
    val value = current.copy()
    action()
    return value
  }

}
