package com.intellij.bigdatatools.visualization.table.settings

/** How a result table is shown: its columns, its page, and whether the filter row and the pagination are on. */
data class TableSettings(val columns: List<TableColumnSettings>,
                         val pagination: TablePaginationSettings,
                         val useFilter: Boolean,
                         val showPagination: Boolean,
                         val showDDL: Boolean)

/** A column of the table by name: shown or hidden, and its sorting, if any. */
data class TableColumnSettings(val name: String, val visible: Boolean, val sorting: TableColumnSortingSettings?)

/** The sort of a column: its place among the sorted columns (1 first) and its direction. */
data class TableColumnSortingSettings(val order: Int, val direction: TableColumnSortingDirection)

enum class TableColumnSortingDirection { ASC, DESC }

/** The page shown (1 first) and the rows on a page. */
data class TablePaginationSettings(val page: Int, val pageSize: Int)
