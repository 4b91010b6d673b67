/*
 * Mutable pointer to one cell of a search-aware table.
 */
package com.jetbrains.bigdatatools.common.table.search

data class TableSearchIndex(var table: SearchAwareMaterialTable, var row: Int, var column: Int)
