/*
 * Search provider for tables without search: it is never in progress and matches no cell.
 */
package com.jetbrains.bigdatatools.table.editor

object NoSearchAvailable : BdiTableSearchProvider {
  override fun isTableSearchInProgress(): Boolean {
    return false
  }

  override fun cellMatchesSearch(cellText: String): Boolean {
    return false
  }

}
