package com.jetbrains.bigdatatools.common.data.dataframe.aggregation

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayType
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator

class Mean(columnId: ColumnId)  : Aggregator(columnId) {

    companion object {

        /**
         * Returns false only for string arrays, which process rejects. Non-array columns are
         * accepted and come back from process unchanged.
         */
        fun supports(column: Column<*>) : Boolean {
            return column.type !is StringArrayType
        }

        @Suppress("LocalVariableName")
        fun process(column: Column<*>) : Column<*> {
            // Numeric arrays yield a DoubleColumn, but any non-array column is returned as is.
            return when (column.type) {
                // Mean makes sense only for numeric columns
                is StringArrayType -> throw Exception("Cannot apply Mean to string-typed column ${column.name}")
                is IntArrayType ->
                    mean(column, IntegerType.nullValue)
                is LongArrayType ->
                    mean(column, LongType.nullValue)
                is DoubleArrayType ->
                    mean(column, RealType.nullValue)
                else -> column
            }
        }

        @Suppress("UNCHECKED_CAST", "LocalVariableName")
        private inline fun <T : Number> mean(column: Column<*>, nullValue : T): DoubleColumn {
            val results = ArrayList<Double>(column.size)
            for (row in column) {
                val group = row as List<T>
                // Stays null until a real value is seen, so an all-null or empty row is told apart
                // from a sum of zero.
                var sum : Double? = null
                var count = 0
                for (element in group)
                    if (element != nullValue) {
                        // The divisor counts only non-null elements: [2, null marker, 4] gives 6 /
                        // 2 = 3.0.
                        ++count
                        sum = if (sum == null) {
                            element.toDouble()
                        } else {
                            sum + element.toDouble()
                        }
                    }
                // Rows with no values get RealType's null marker rather than 0.
                results.add(sum?.div(count) ?: RealType.nullValue.toDouble())
            }

            return DoubleColumn(column.name  + "(mean)",  results )
        }

        /**
         * Applies the same rule as the per-row loop in mean, to a single list.
         */
        fun <T : Number> getMean(row : List<T>, nullValue: T) : Double {
            var sum : Double? = null
            var count = 0
            for (element in row)
                if (element != nullValue) {
                    ++count
                    sum = if (sum == null) {
                        element.toDouble()
                    } else {
                        sum + element.toDouble()
                    }
                }
            return sum?.div(count) ?: RealType.nullValue.toDouble()
        }


    }

    override fun process(dataFrame: DataFrame): Column<out Any> {
        val column = dataFrame[columnId]
        @Suppress("UNCHECKED_CAST")
        return Mean.process(column) as Column<out Any>
    }

}
