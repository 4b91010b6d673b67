/*
 * Counts elements per row: an array cell gives its list size, any other cell counts as one,
 * producing an Int column.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntColumn

class Count(columnId: ColumnId) : Aggregator(columnId) {
  companion object {
    fun process(column: Column<*>): IntColumn {
      val result = ArrayList<Int>(column.size)

      // Array-typed columns must hold ArrayList cells or the cast throws; a cell [a, b, c] gives
      // 3.
      if (column.type.isArray) {
        for (i in 0 until column.size) {
          result.add((column[i] as ArrayList<*>).size)
        }
      } else {
        for (i in 0 until column.size) {
          result.add(1)
        }
      }

      // The result is named after the source, so "price" becomes "price(count)".
      return IntColumn(column.name + "(count)", result)
    }
  }

  override fun process(dataFrame: DataFrame): IntColumn {
    return process(dataFrame[columnId])
  }
}
