/*
 * Base for aggregations tied to one column id; each subclass's process builds a result column from
 * a data frame.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.columns.Column
import com.jetbrains.bigdatatools.common.data.dataframe.columns.ColumnId

abstract class Aggregator(val columnId: ColumnId) {
  abstract fun process(dataFrame: DataFrame): Column<*>
}
