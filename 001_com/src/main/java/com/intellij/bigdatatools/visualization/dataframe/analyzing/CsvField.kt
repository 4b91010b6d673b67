/*
 * Pairs a column name with the type used to parse its values.
 */
package com.intellij.bigdatatools.visualization.dataframe.analyzing

import com.jetbrains.bigdatatools.common.data.dataframe.columns.TableColumnType

data class CsvField(val name: String, val type: TableColumnType)
