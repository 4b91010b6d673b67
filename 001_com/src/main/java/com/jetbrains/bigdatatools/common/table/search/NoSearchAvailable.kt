package com.jetbrains.bigdatatools.common.table.search

/**
 * No-op [BdiTableSearchProvider] used by [SearchAwareMaterialTable]
 * while it is outside a [TablesSearchSession].
 */
object NoSearchAvailable : BdiTableSearchProvider {
  override val isTableSearchInProgress: Boolean
    get() = false

  /**
   * Never matches, so no cell gets search highlighting.
   */
  override fun cellMatchesSearch(cellText: String): Boolean = false
}
