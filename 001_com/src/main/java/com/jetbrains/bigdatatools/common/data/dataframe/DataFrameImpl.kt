/*
 * Implements a column-oriented data frame stored as a list of columns, with lookup by name, index
 * or id, in-place sorting, aggregation and grouping. Sorting builds one permutation of row indices
 * from the sort column and rebuilds every column with it. Single-column grouping gives each
 * distinct key a group number in first-seen order. The key column then becomes one value per
 * group, and every other column becomes one list per group. Multi-column grouping packs the key
 * values of each row into a temporary composite column, groups on it, drops it, and reduces each
 * key column's lists back to single values.
 */
package com.jetbrains.bigdatatools.common.data.dataframe

import com.jetbrains.bigdatatools.data.dataframe.aggregation.Aggregator
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId
import com.jetbrains.bigdatatools.common.data.dataframe.columns.CompositeColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.CompositeType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Type
import java.awt.Dimension
import kotlin.random.Random

class DataFrameImpl(override val columns: List<Column<*>>) : DataFrame() {

  override fun getColumnId(column: Column<*>): ColumnId? {
    // indexOf compares with equals, so the id carries the position of the first matching column.
    val index = columns.indexOf(column)
    return if (index == -1) null else ColumnId(columns[index].name, index)
  }

  /**
   * Throws NullPointerException when no column has this name; with duplicate names the first one
   * wins.
   */
  override fun get(columnName: String): Column<*> = columns.firstOrNull {
    it.name == columnName
  }!!

  override fun get(columnIndex: Int): Column<*> {
    return columns[columnIndex]
  }

  override fun get(columnId: ColumnId): Column<*> {
    return columns[columnId.index]
  }

  override fun has(columnName: String): Boolean = columns.any {
    it.name == columnName
  }

  /**
   * Only the name is compared; the index inside the id is ignored.
   */
  override fun has(columnId: ColumnId): Boolean = columns.any {
    it.name == columnId.name
  }

  override val dim: Dimension
    get() = Dimension(columns.size, if (columns.isEmpty()) 0 else columns[0].size)

  override fun sortBy(columnId: ColumnId, sortDescending: Boolean) {
    sortBy(columnId.name, sortDescending)
  }

  override fun sortBy(columnName: String, sortDescending: Boolean) {
    val sortingColumn = get(columnName)
    // Example: ascending sort of values [30, 10, 20] gives sortedIndices [1, 2, 0].
    val sortedIndices = (0 until columns[0].size).sortedWith(sortingColumn.getComparator(sortDescending))
    // The rebuilt columns replace entries in the same list object that was passed to the
    // constructor, so anyone holding that list sees the new order.
    val mutableColumns = columns as MutableList<Column<*>>
    for (i in columns.indices) {
      // Composite and any other unlisted column types stop the sort with an exception, possibly
      // after earlier columns were already replaced.
      when (columns[i].type) {
        is IntegerType, is LongType, is RealType, is StringType, is IntArrayType,
        is DoubleArrayType, is LongArrayType, is StringArrayType -> mutableColumns[i] = sort<Any?>(columns[i], sortedIndices)
        else -> throw Exception("Unsupported column type ${columns[i].type} in sorting.")
      }
    }
  }

  private fun <T> sort(column: Column<*>, sortedIndices: List<Int>) = with(column.cast<T>()) {
    // New row k takes old row sortedIndices[k]; with [1, 2, 0], values [30, 10, 20] become [10,
    // 20, 30].
    val data = sortedIndices.indices.map { get(sortedIndices[it]) }
    type.createColumn(column.name, data)
  }

  override fun aggregate(vararg aggregators: Aggregator): DataFrame {
    val newColumns = mutableListOf<Column<*>>()
    for (column in columns) {
      // Columns named by any aggregator are dropped here, and the aggregator outputs are appended
      // after the kept columns in argument order, so replaced columns move to the end.
      if (!aggregators.any { it.columnId.name == column.name })
        newColumns.add(column)
    }
    for (aggregator in aggregators) {
      newColumns.add(aggregator.process(this))
    }
    return DataFrameImpl(newColumns)
  }

  override fun groupBy(columnId: ColumnId): DataFrame = groupBy(columnId.name)

  override fun groupBy(columnName: String): DataFrame {
    val groupingColumn = columns.firstOrNull { it.name == columnName }!!
    // Array columns are rejected before any scanning is done.
    if (groupingColumn.type.isArray) {
      throw Exception("Currently cannot group on array-type columns")
    }
    // Maps each key to its group number; getOrPut with the current size numbers keys in first-seen
    // order, e.g. keys [a, b, a, c] give a=0, b=1, c=2 and indexes [0, 1, 0, 2].
    val alreadyProcessed = HashMap<Any, Int>()
    val indexes = IntArray(groupingColumn.size)
    var i = 0
    for (value in groupingColumn) {
      // A null key throws NullPointerException here.
      val pos = alreadyProcessed.getOrPut(value!!) { alreadyProcessed.size }
      indexes[i++] = pos
    }
    val newColumnsSize = alreadyProcessed.size
    val newColumns = mutableListOf<Column<*>>()
    for (column in columns) {
      if (column.name == columnName) {
        // The key column shrinks to one distinct key per group; initValue only fills the array
        // until every slot is overwritten.
        val newColumn = when (column.type) {
          is IntegerType -> group(column, newColumnsSize, alreadyProcessed, 0)
          is LongType -> group(column, newColumnsSize, alreadyProcessed, 0L)
          is RealType -> group(column, newColumnsSize, alreadyProcessed, 0.0)
          is StringType -> group(column, newColumnsSize, alreadyProcessed, "")
          is CompositeType -> group(column, newColumnsSize, alreadyProcessed, emptyList<List<Any?>>())
          else -> throw Exception("Unsupported column type ${column.type} in grouping.")
        }
        newColumns.add(newColumn)
      }
      else {
        // Each non-key column becomes one list per group, so only scalar types are accepted here.
        val newColumn = when (column.type) {
          is IntegerType -> groupIntoArrays(column, newColumnsSize, indexes, ::IntArrayColumn)
          is LongType -> groupIntoArrays(column, newColumnsSize, indexes, ::LongArrayColumn)
          is RealType -> groupIntoArrays(column, newColumnsSize, indexes, ::DoubleArrayColumn)
          is StringType -> groupIntoArrays(column, newColumnsSize, indexes, ::StringArrayColumn)
          else -> throw Exception("Unsupported column type ${column.type} in grouping.")
        }
        newColumns.add(newColumn)
      }
    }

    return DataFrameImpl(newColumns)
  }

  override fun groupBy(columnNames: List<String>): DataFrame {
    val groupByColumns = columnNames.map { name ->
      columns.firstOrNull { it.name == name } ?: throw IllegalArgumentException(name)
    }

    val rowsCount = rowsCount
    val data = ArrayList<List<Any?>>(rowsCount)
    // Row i becomes the list of its key values, in the order of columnNames.
    repeat(rowsCount) { i ->
      data.add(groupByColumns.map { c -> c[i] })
    }

    val rand = Random(System.currentTimeMillis())
    // Retries random suffixes until the name clashes with no existing column.
    val systemColumnName = run {
      do {
        val name = "${"__group_by_"}${rand.nextInt()}"
        if (null == columns.firstOrNull { c -> c.name == name }) {
          return@run name
        }
      }
      while (true)
    } as String

    @Suppress("UNCHECKED_CAST")
    val compositeColumn = CompositeColumn(systemColumnName, data as List<List<Any>>)
    val list = ArrayList<Column<*>>(columns.size + 1).apply {
      addAll(columns)
      add(compositeColumn)
    }

    val df = DataFrameImpl(list)
    // The composite column is the grouping key, so the real key columns go through the array
    // branch and come back as per-group lists.
    val gdf = df.groupBy(systemColumnName) as DataFrameImpl
    val cols = ArrayList<Column<*>>(columnsCount)
    for (column in gdf.columns) {
      // skip composite column
      if (column.name == systemColumnName) {
        continue
      }

      // Within a group every row has the same key tuple, so each key column's list holds equal
      // values and its first element recovers the key, e.g. [5, 5, 5] becomes 5.
      if (column.name in columnNames) {
        when (column.type) {
          is IntArrayType -> cols.add(column.cast<ArrayList<Int>>().takeFirst(IntegerType))
          is DoubleArrayType -> cols.add(column.cast<ArrayList<Double>>().takeFirst(RealType))
          is LongArrayType -> cols.add(column.cast<ArrayList<Long>>().takeFirst(LongType))
          is StringArrayType -> cols.add(column.cast<ArrayList<String>>().takeFirst(StringType))
          else -> throw Exception("Unsupported column type ${column.type} in grouping.")
        }
      }
      else {
        cols.add(column)
      }
    }

    return DataFrameImpl(cols)
  }

  private fun <T> Column<ArrayList<T>>.takeFirst(type: Type<T>): Column<T> {
    val name = name
    // Every group came from at least one row, so no list is empty and it[0] exists.
    val values = toList().map { it[0] }
    return type.createColumn(name, values)
  }

  private inline fun <reified T> group(column: Column<*>,
                                       newColumnsSize: Int,
                                       alreadyProcessed: HashMap<Any, Int>,
                                       initValue: T) = with(column.cast<T>()) {
    val newData = Array(newColumnsSize) { initValue }
    for ((k, v) in alreadyProcessed) {
      // Each key is written to the slot of its group number, so output row v holds the key of
      // group v.
      newData[v] = k as T
    }
    type.createColumn(column.name, newData.toCollection(ArrayList()))
  }

  private fun <T> groupIntoArrays(column: Column<*>,
                                  newColumnsSize: Int,
                                  indexes: IntArray,
                                  create: (String, List<List<T>>) -> Column<List<T>>) = with(column.cast<T>()) {
    val newData = ArrayList<MutableList<T>>(newColumnsSize)
    for (i in 0 until newColumnsSize) newData.add(mutableListOf())
    // Row i is appended to the list of group indexes[i], which keeps the original row order within
    // each group.
    for ((i, value) in this.withIndex()) {
      newData[indexes[i]].add(value)
    }
    create(column.name, newData)
  }
}
