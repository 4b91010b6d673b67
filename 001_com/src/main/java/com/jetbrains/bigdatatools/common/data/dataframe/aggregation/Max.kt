package com.jetbrains.bigdatatools.common.data.dataframe.aggregation

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ArrayColumnType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringColumn
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator

/**
 * Reduces each row of an array column to its largest element. The result column is named after the
 * source with "(max)" appended.
 */
class Max(columnId: ColumnId)  : Aggregator(columnId) {
    companion object {

        /**
         * Nulls are skipped, and a row with no non-null strings yields null. Ordering is
         * String.compareTo, so ["9", "10"] gives "9".
         */
        private fun max(values : ArrayList<String?>) : String? {
            var result : String? = null
            for (i in values.indices)
                if (values[i] != null)
                    result = if (result == null) values[i] else {
                        if (values[i]!! > result) values[i] else result
                    }

            return result
        }

        fun process(column : Column<*>) : Column<*> {
            // Column types other than string, int, long and double arrays are returned unchanged.
            return when (column.type) {
                is StringArrayType -> {
                    val strings = ArrayList<String?>(column.size)
                    for (i in 0 until column.size) {
                        @Suppress("UNCHECKED_CAST")
                        val row : ArrayList<String?> = column[i] as ArrayList<String?>
                        strings.add(max(row))
                    }
                    StringColumn(column.name + "(max)", strings as List<String>)
                }
                is IntArrayType ->
                    max(column, IntegerType.nullValue)
                is LongArrayType ->
                    max(column, LongType.nullValue)
                is DoubleArrayType ->
                    max(column, RealType.nullValue)
                else -> column
            }
        }

        // Per-row maximum, skipping null markers; rows without values get nullValue
        @Suppress("UNCHECKED_CAST")
        private inline fun <T : Comparable<T>> max(column: Column<*>, nullValue : T): Column<T> {
             val arrayColumn = column as ArrayColumn<T>
            val results = ArrayList<T>(column.size)
            for (group in arrayColumn) {
                var max: T? = null
                for (element in group)
                    if (element != nullValue)
                        max = if (max == null) {
                            element
                        } else {
                            // On a tie the element found first is kept.
                            if (max < element) element else max
                        }
                results.add(max ?: nullValue)
            }

            // The source's array type builds the output column from the per-row results, one entry
            // per input row.
            return (arrayColumn.type as ArrayColumnType<T>).createDataColumnEncl(arrayColumn.name + "(max)", results)
        }

    }

    override fun process(dataFrame: DataFrame): Column<out Any> {
        val column = dataFrame[columnId]

        @Suppress("UNCHECKED_CAST")
        return Max.process(column) as Column<out Any>
    }

}
