/*
 * Lets table cells ask whether a search is running and whether their text matches.
 */
package com.jetbrains.bigdatatools.table.editor

interface BdiTableSearchProvider {
  fun isTableSearchInProgress() : Boolean

  fun cellMatchesSearch(cellText: String) : Boolean
}
