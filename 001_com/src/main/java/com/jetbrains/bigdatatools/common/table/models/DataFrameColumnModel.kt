/*
 * Builds a Swing column model with one column per data frame column, in frame order; each column's
 * model index is its position in the frame, and its header and identifier are both the frame
 * column's name.
 */
package com.jetbrains.bigdatatools.common.table.models

import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import javax.swing.table.DefaultTableColumnModel
import javax.swing.table.TableColumn

class DataFrameColumnModel(dataFrame: DataFrame) : DefaultTableColumnModel() {
  init {
    for (i in 0 until dataFrame.columnsCount) {
      addColumn(i, dataFrame[i].name)
    }
  }

  fun addColumn(modelIndex: Int, name: String) {
    addColumn(TableColumn(modelIndex).apply {
      headerValue = name
      identifier = name
    })
  }
}
