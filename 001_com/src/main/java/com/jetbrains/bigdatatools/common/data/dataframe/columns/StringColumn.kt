/*
 * Holds string values, treats the text "null" as missing, maps each row to its index for numeric
 * use, and sorts rows by string order.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

class StringColumn(name: String, data: List<String>) : Column<String>(name, data) {
  override val type: Type<String>
    get() = StringType

  // The literal string "null" is treated as a null value too
  override fun isNotNull(index: Int): Boolean {
    val value = data[index]
    return value != null && value != "null"
  }

  override fun isNull(index: Int): Boolean {
    val value = data[index]
    return value == null || value == "null"
  }

  /**
   * The numeric value is the row index, not the text, so row 3 gives 3.0 inside the range
   * 0.0..size.
   */
  override fun getDouble(index: Int) = index.toDouble()

  override val range: ClosedRange<Double>
    get() = 0.0..size.toDouble()

  override fun iterator(): Iterator<String> = data.iterator()

  /**
   * Any pair where either value is null is ordered by row index instead; a null at row 2 against
   * "a" at row 5 compares 2 with 5, and descending reverses both orders.
   */
  override fun getComparator(descendant: Boolean): Comparator<Int> {
    return if (descendant) {
      Comparator { i1, i2 ->
        get(i2)?.compareTo(get(i1) ?: return@Comparator i2.compareTo(i1)) ?: i2.compareTo(i1)
      }
    }
    else {
      Comparator { i1, i2 ->
        get(i1)?.compareTo(get(i2) ?: return@Comparator i1.compareTo(i2)) ?: i1.compareTo(i2)
      }
    }
  }
}
