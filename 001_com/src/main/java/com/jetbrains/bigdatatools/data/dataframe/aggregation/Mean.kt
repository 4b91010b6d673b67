/*
 * Computes the average of each row's list in a numeric array-typed column and returns the results
 * as a DoubleColumn named with a "(mean)" suffix. The Aggregator override fetches its column from
 * the data frame and delegates to the companion's process. Callers can check supports first,
 * because process throws for string arrays and returns any non-array column unchanged.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

import com.jetbrains.bigdatatools.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.DoubleColumn
import com.jetbrains.bigdatatools.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.StringArrayType

class Mean(columnId: ColumnId) : Aggregator(columnId) {
    override fun process(dataFrame: DataFrame): Column<*> = process(dataFrame[columnId])

    companion object {
        fun supports(column: Column<*>): Boolean {
            return column.type !is StringArrayType
        }

        fun process(column: Column<*>):  Column<*> {
            return when (column.type) {
                is StringArrayType -> throw Exception("Cannot apply Mean to string-typed column ${column.name}")
                is IntArrayType,
                is LongArrayType,
                is DoubleArrayType -> column.mean<Number>()

                else -> column
            }
        }

        private fun <T : Number> Column<*>.mean(): DoubleColumn {
            val newData = List(size) {
                // Each row's list is summed by genericSum and divided by its element count; for
                // example, the row [2, 4, 9] sums to 15 and divides by 3 to give 5.
                val sum = genericSum(@Suppress("UNCHECKED_CAST") (get(it) as MutableList<T>))
                sum / @Suppress("UNCHECKED_CAST") (get(it) as MutableList<T>).size
            }
            return DoubleColumn("$name(mean)", newData)
        }
    }
}
