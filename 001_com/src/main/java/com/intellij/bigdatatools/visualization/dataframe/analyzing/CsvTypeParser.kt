package com.intellij.bigdatatools.visualization.dataframe.analyzing

import com.jetbrains.bigdatatools.common.data.dataframe.columns.IntegerType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.LongType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.NullType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.RealType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.StringType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.TableColumnType
import com.jetbrains.bigdatatools.common.data.dataframe.columns.stripQuotes

/**
 * The narrowest column type a CSV cell's text fits: empty or "null" is NullType, then Integer,
 * Long, Real, and String for anything else.
 */
class CsvTypeParser {
  fun parse(text: String): TableColumnType {
    val value = stripQuotes(text)
    if (value.isEmpty() || value == "null") return NullType
    if (value.toIntOrNull() != null) return IntegerType
    if (value.toLongOrNull() != null) return LongType
    if (NUMBER.matches(value) && value.toDoubleOrNull() != null) return RealType
    return StringType
  }

  companion object {
    private val NUMBER = Regex("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")
  }
}
