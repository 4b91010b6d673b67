/*
 * Lets a table ask whether a search is active and whether a cell's text matches it.
 */
package com.jetbrains.bigdatatools.common.table.search

interface BdiTableSearchProvider {
  val isTableSearchInProgress: Boolean

  fun cellMatchesSearch(cellText: String): Boolean
}
