/*
 * Exercises DataFrameImpl on small fixed columns: in-place sorting, grouping by one or several
 * columns, aggregating grouped columns, and refusing to group on an array column. Each test builds
 * its frames afresh, because sortBy changes the frame it is called on.
 */
package com.jetbrains.bigdatatools.common.data

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrameImpl
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Mean
import com.jetbrains.bigdatatools.common.data.dataframe.aggregation.Sum
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.DoubleColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntArrayType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntColumn
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringColumn
import com.jetbrains.bigdatatools.data.dataframe.aggregation.Count
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class DataFrameRulesTest {
  /**
   * Four rows. city repeats b at rows 0 and 2, n holds Int.MIN_VALUE in row 2, and x rises by 1.0
   * per row, so every row can be traced after a sort.
   */
  private fun frame() = DataFrameImpl(mutableListOf<Column<*>>(
    StringColumn("city", listOf("b", "a", "b", "c")),
    IntColumn("n", listOf(3, 1, Int.MIN_VALUE, 2)),
    DoubleColumn("x", listOf(1.5, 2.5, 3.5, 4.5)),
  ))

  @Test
  fun `sort reorders every column in place`() {
    val df = frame()
    // false sorts ascending. Row 1 (a) moves first, and x follows its rows, giving 2.5 first. The
    // two b rows keep their order, 1.5 before 3.5.
    df.sortBy("city", false)
    assertEquals(listOf("a", "b", "b", "c"), df["city"].toList())
    assertEquals(listOf(2.5, 1.5, 3.5, 4.5), df["x"].toList())
    // true sorts descending, so x runs from 4.5 down to 1.5.
    df.sortBy("x", true)
    assertEquals(listOf(4.5, 3.5, 2.5, 1.5), df["x"].toList())
  }

  @Test
  fun `group keeps first-seen order and turns other columns into arrays`() {
    // Keys come out as b, a, c, the order in which they first appear, not sorted.
    val grouped = frame().groupBy("city")
    assertEquals(listOf("b", "a", "c"), grouped["city"].toList())
    assertTrue(grouped["n"].type is IntArrayType)
    // Group b gathers rows 0 and 2, so its n array is [3, Int.MIN_VALUE]. Grouping keeps that
    // value as it is.
    assertEquals(listOf(listOf(3, Int.MIN_VALUE), listOf(1), listOf(2)), grouped["n"].toList())
  }

  @Test
  fun `aggregate replaces the aggregated columns and skips nulls`() {
    val grouped = frame().groupBy("city")
    // Each aggregation is given a column id, looked up from the grouped column itself.
    val result = grouped.aggregate(Sum(grouped.getColumnId(grouped["n"])!!), Mean(grouped.getColumnId(grouped["x"])!!))
    // The key column keeps its name. Each aggregated column takes the place of its source and is
    // renamed with the function in parentheses.
    assertEquals(listOf("city", "n(sum)", "x(mean)"), result.columns.map { it.name })
    // The sum for b is 3, not 3 plus Int.MIN_VALUE. Int.MIN_VALUE is skipped as the integer null,
    // and a and c have one value each.
    assertEquals(listOf(3, 1, 2), result["n(sum)"].toList())
    // The mean for b is (1.5 + 3.5) / 2 = 2.5. Groups a and c hold a single value, 2.5 and 4.5.
    assertEquals(listOf(2.5, 2.5, 4.5), result["x(mean)"].toList())
    // Count gives each group's size: b has two rows, a and c one each.
    assertEquals(listOf(2, 1, 1), Count.process(grouped["x"]).toList())
  }

  @Test
  fun `group by several columns and rejects array columns`() {
    val df = DataFrameImpl(mutableListOf<Column<*>>(
      StringColumn("a", listOf("x", "x", "y")),
      IntColumn("b", listOf(1, 1, 2)),
      DoubleColumn("v", listOf(1.0, 2.0, 3.0)),
    ))
    // Rows are grouped by the pair (a, b). Rows 0 and 1 share (x, 1) and merge, while row 2 is a
    // group of its own.
    val grouped = df.groupBy(listOf("a", "b"))
    assertEquals(listOf("x", "y"), grouped["a"].toList())
    assertEquals(listOf(1, 2), grouped["b"].toList())
    assertEquals(listOf(listOf(1.0, 2.0), listOf(3.0)), grouped["v"].toList())
    // After groupBy("a"), v is an array column, and grouping by it throws.
    assertFailsWith<Exception> { df.groupBy("a").groupBy("v") }
    // The groupBy calls above leave df itself at 3 rows and 3 columns.
    assertEquals(3, df.rowsCount)
    assertEquals(3, df.columnsCount)
  }
}
