/*
 * Keeps a table as a mutable list of columns, which are expected to share one row count, and looks
 * them up by name, index or ColumnId. sortBy reorders the rows in place: it builds a permutation
 * of row indices from the key column's comparator and rebuilds every column in that order.
 * Single-column groupBy turns the key column into its distinct values in first-seen order, and
 * turns each other scalar column into one list of values per group. Multi-column groupBy adds a
 * temporary composite key column, groups on it, then turns the key columns back into scalars.
 */
package com.jetbrains.bigdatatools.data.dataframe

import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator
import com.jetbrains.bigdatatools.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.data.dataframe.columns.CompositeColumn
import com.jetbrains.bigdatatools.data.dataframe.columns.CompositeType
import com.jetbrains.bigdatatools.data.dataframe.columns.DoubleArrayColumn
import com.jetbrains.bigdatatools.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.IntArrayColumn
import com.jetbrains.bigdatatools.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.data.dataframe.columns.LongArrayColumn
import com.jetbrains.bigdatatools.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.data.dataframe.columns.StringArrayColumn
import com.jetbrains.bigdatatools.data.dataframe.columns.StringArrayType
import com.jetbrains.bigdatatools.data.dataframe.columns.StringType
import com.jetbrains.bigdatatools.data.dataframe.columns.Type
import java.awt.Dimension
import kotlin.random.Random

class DataFrameImpl(override val columns: MutableList<Column<*>>) : DataFrame() {

    /**
     * Width is the column count and height is the first column's size, so an empty frame gives 0
     * by 0.
     */
    override val dim: Dimension
        get() = Dimension(columns.size, if (columns.isEmpty()) 0 else columns[0].size)

    /**
     * Finds the column with indexOf, which uses equals, and pairs its name with its position;
     * returns null when the column is absent.
     */
    override fun getColumnId(column: Column<*>): ColumnId? {
        val index = columns.indexOf(column)
        return if (index == -1) null else ColumnId(columns[index].name, index)
    }

    /**
     * Returns the first column with this name; the !! throws NullPointerException when there is
     * none.
     */
    override fun get(columnName: String): Column<*> = columns.find { it.name == columnName }!!

    override fun get(columnIndex: Int): Column<*> = columns[columnIndex]

    override fun get(columnId: ColumnId): Column<*> = columns[columnId.index]

    override fun has(columnName: String): Boolean = columns.any { it.name == columnName }

    /**
     * Matches by name only, so the index stored in the id plays no part.
     */
    override fun has(columnId: ColumnId): Boolean = columns.any { it.name == columnId.name }

    override fun sortBy(columnId: ColumnId, sortDescending: Boolean): Unit = sortBy(columnId.name, sortDescending)

    override fun sortBy(columnName: String, sortDescending: Boolean) {
        val sortingColumn = get(columnName)
        // The row count comes from the first column, so every column must have this size.
        val size = columns[0].size
        // Entry k is the original row that moves to position k; for example, ascending values [30,
        // 10, 20] give [1, 2, 0].
        val sortedIndices = IntArray(size) { it }.sortedWith(sortingColumn.getComparator(sortDescending))

        for (i in columns.indices) {
            // Each column is replaced by a rebuilt copy; composite and other unlisted types throw.
            columns[i] = when (columns[i].type) {
                is IntegerType, is LongType, is RealType, is StringType, is IntArrayType, is DoubleArrayType, is LongArrayType -> sort<Any?>(columns[i], sortedIndices)
                is StringArrayType -> sort<Any?>(columns[i], sortedIndices)
                else -> throw Exception("Unsupported column type ${columns[i].type} in sorting.")
            }
        }
    }

    override fun aggregate(vararg aggregators: Aggregator): DataFrame {
        val newColumns = arrayListOf<Column<*>>()
        for (column in columns) {
            // Columns whose name matches any aggregator's column are dropped here and do not
            // appear in the result.
            if (aggregators.none { it.columnId.name == column.name }) {
                newColumns.add(column)
            }
        }
        // Each aggregator reads this original frame, and its output column is appended in argument
        // order after the kept columns.
        aggregators.forEach { newColumns.add(it.process(this)) }
        return DataFrameImpl(newColumns)
    }

    override fun groupBy(columnId: ColumnId) = groupBy(columnId.name)

    override fun groupBy(columnName: String): DataFrame {
        val groupingColumn = columns.find { it.name == columnName }!!

        if (groupingColumn.type.isArray) {
            throw Exception("Currently cannot group on array-type columns")
        }

        // Maps each distinct key to a group number, using the map's current size, so numbers
        // follow first appearance; keys [b, a, b] give {b=0, a=1} and indexes [0, 1, 0].
        val alreadyProcessed = hashMapOf<Any?, Int>()
        val indexes = IntArray(groupingColumn.size)
        groupingColumn.forEachIndexed { i, x ->
            indexes[i] = alreadyProcessed.getOrPut(x) { alreadyProcessed.size }
        }
        // The number of distinct keys becomes the row count of every output column.
        val newColumnsSize = alreadyProcessed.size

        val newColumns = arrayListOf<Column<*>>()
        for (column in columns) {
            if (column.name == columnName) {
                // The initial value only pre-fills slots, and group then overwrites every slot
                // with its key.
                newColumns.add(when (column.type) {
                    is IntegerType -> group(column, newColumnsSize, alreadyProcessed, 0)
                    is LongType -> group(column, newColumnsSize, alreadyProcessed, 0L)
                    is RealType -> group(column, newColumnsSize, alreadyProcessed, 0.0)
                    is StringType -> group(column, newColumnsSize, alreadyProcessed, "")
                    is CompositeType -> group(column, newColumnsSize, alreadyProcessed, emptyList<List<Any?>>())
                    else -> throw Exception("Unsupported column type ${column.type} in grouping.")
                })
            } else {
                // Other scalar columns become list columns, and array-typed ones throw.
                newColumns.add(when(column.type) {
                    is IntegerType -> group<Int>(column, newColumnsSize, indexes) { name, data -> IntArrayColumn(name, data) }
                    is LongType -> group<Long>(column, newColumnsSize, indexes) { name, data -> LongArrayColumn(name, data) }
                    is RealType -> group<Double>(column, newColumnsSize, indexes) { name, data -> DoubleArrayColumn(name, data) }
                    is StringType -> group<String>(column, newColumnsSize, indexes) { name, data -> StringArrayColumn(name, data) }
                    else -> throw Exception("Unsupported column type ${column.type} in grouping.")
                })
            }
        }
        return DataFrameImpl(newColumns)
    }

    override fun groupBy(columnNames: List<String>): DataFrame {
        // An unknown name throws IllegalArgumentException carrying that name.
        val groupByColumns = columnNames.map { name -> columns.firstOrNull { it.name == name } ?: throw IllegalArgumentException(name) }
        val data = ArrayList<List<Any?>>(getRowsCount())
        for (i in 0 until getRowsCount()) {
            // Each row's key is the list of its grouping values, in columnNames order; lists hash
            // and compare by content, so equal tuples form one group.
            data.add(groupByColumns.map { it.get(i) })
        }
        // generate uniq system column name
        val rand = Random(System.currentTimeMillis())
        var systemColumnName: String
        // Draws random names until none clashes with an existing column.
        do {
            systemColumnName = "__group_by_${rand.nextInt()}"
        } while (columns.any { it.name == systemColumnName })

        val compositeColumn = CompositeColumn(systemColumnName, data)
        val df = DataFrameImpl(ArrayList<Column<*>>(columns.size + 1).apply {
            addAll(columns)
            add(compositeColumn)
        })

        // Grouping on the composite column yields one row per distinct key tuple.
        val gdf = df.groupBy(systemColumnName) as DataFrameImpl
        val cols = ArrayList<Column<*>>(getColumnsCount())
        for (column in gdf.columns) {
            // The temporary key column is left out of the result.
            if (column.name == systemColumnName) {
                continue
            }
            // Within a group, every value of a key column is equal, because the whole tuple
            // matched, so keeping the first element is enough.
            if (columnNames.contains(column.name)) {
                when (column.type) {
                    is IntArrayType -> cols.add(takeFirst(column.cast(), IntegerType))
                    is DoubleArrayType -> cols.add(takeFirst(column.cast(), RealType))
                    is LongArrayType -> cols.add(takeFirst(column.cast(), LongType))
                    is StringArrayType -> cols.add(takeFirst(column.cast(), StringType))
                    else -> throw Exception("Unsupported column type ${column.type} in grouping.")
                }
            } else {
                // Non-key columns stay as per-group lists.
                cols.add(column)
            }
        }
        return DataFrameImpl(cols)
    }

    private fun <T> takeFirst(column: Column<ArrayList<T>>, type: Type<T>): Column<T> {
        val name = column.name
        // Every group holds at least one row, so index 0 exists.
        val data = column.toList().map { it[0] }
        return type.createColumn(name, data)
    }

    private fun <T> sort(column: Column<*>, sortedIndices: List<Int>): Column<T> {
        val col = column.cast<T>()
        val data = ArrayList<T>(column.size)
        // Places original row sortedIndices[k] at position k.
        sortedIndices.indices.forEach { data.add(col[sortedIndices[it]]) }
        return col.type.createColumn(column.name, data)
    }

    /**
     * Rebuilds the key column from the key-to-group map, writing each key into the slot of its
     * group number.
     */
    private inline fun <reified T> group(column: Column<*>, newColumnsSize: Int, alreadyProcessed: HashMap<Any?, Int>, initValue: T): Column<T> {
        val col = column.cast<T>()
        val newData = Array(newColumnsSize) { initValue }
        alreadyProcessed.forEach { (key, value) -> newData[value] = key as T }
        return col.type.createColumn(column.name, newData.toCollection(ArrayList()))
    }

    /**
     * Makes one empty bucket per group, then appends each row's value to the bucket of its group,
     * so each bucket keeps the original row order.
     */
    private inline fun <T> group(column: Column<*>, newColumnsSize: Int, indexes: IntArray, create: (String, List<List<T>>) -> Column<List<T>>): Column<List<T>> {
        val newData = ArrayList<ArrayList<T>>(newColumnsSize)
        for (i in 0 until newColumnsSize) {
            newData.add(arrayListOf())
        }
        var i = 0
        for (value in column.cast<T>()) {
            // indexes must have one entry per row of this column, or this goes out of bounds.
            newData[indexes[i]].add(value)
            ++i
        }
        return create(column.name, newData)
    }
}
