/*
 * Reduces each row of an array-typed column to the final element of that row's list, giving a new
 * column named with a "(last)" suffix, while non-array columns pass through unchanged. The
 * Aggregator override looks up its column in the data frame and hands it to the companion's
 * process, which can also be called directly on a column.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

import com.jetbrains.bigdatatools.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.data.dataframe.columns.ArrayColumnType
import com.jetbrains.bigdatatools.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.StringArrayType

class Last(columnId: ColumnId) : Aggregator(columnId) {
    override fun process(dataFrame: DataFrame): Column<*> = process(dataFrame[columnId])

    companion object {
        fun process(column: Column<*>): Column<*> {
            return when (column.type) {
                is StringArrayType,
                is IntArrayType,
                is LongArrayType,
                is DoubleArrayType -> column.last<Int>()

                else -> column
            }
        }

        private fun <T> Column<*>.last(): Column<T> {
            val newData = List(size) {
                @Suppress("UNCHECKED_CAST")
                val list = get(it) as List<T>
                // Kotlin's last() throws NoSuchElementException on an empty list, so every row
                // must hold at least one element.
                list.last()
            }

            @Suppress("UNCHECKED_CAST")
            return (type as ArrayColumnType<T>).createDataColumnEncl("$name(last)", newData)
        }
    }
}
