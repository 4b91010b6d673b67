/*
 * Base type of a table whose columns are addressed by name, index or ColumnId, with sorting,
 * grouping and aggregation left to subclasses.
 */
package com.jetbrains.bigdatatools.common.data.dataframe

import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import java.awt.Dimension

abstract class DataFrame {
  abstract val columns: List<Column<*>>

  /**
   * Width is the number of columns and height the number of rows, as columnsCount and rowsCount
   * read them.
   */
  abstract val dim: Dimension

  val rowsCount: Int
    get() = dim.height

  val columnsCount: Int
    get() = dim.width

  abstract fun getColumnId(column: Column<*>): ColumnId?

  abstract operator fun get(columnName: String): Column<*>

  abstract operator fun get(columnIndex: Int): Column<*>

  abstract operator fun get(columnId: ColumnId): Column<*>

  abstract fun has(columnName: String): Boolean

  abstract fun has(columnId: ColumnId): Boolean

  /**
   * sortBy returns nothing, unlike aggregate and groupBy, which each return a DataFrame.
   */
  abstract fun sortBy(columnId: ColumnId, sortDescending: Boolean = false)

  abstract fun sortBy(columnName: String, sortDescending: Boolean = false)

  abstract fun aggregate(vararg aggregators: Aggregator): DataFrame

  abstract fun groupBy(columnId: ColumnId): DataFrame

  abstract fun groupBy(columnName: String): DataFrame

  abstract fun groupBy(columnNames: List<String>): DataFrame
}
