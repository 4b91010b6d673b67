/*
 * Holds a cell result: a type string, untyped data, and nullable dataset and schema lists.
 */
package com.jetbrains.bigdatatools.databricks.converter.model

import com.intellij.bigdatatools.notebooks.core.impl.nbformat.SchemaColumn

/**
 * Because data is typed Any, readers must check its runtime type before using it.
 */
data class DbcCellResult(
  val type: String,
  val data: Any,
  val datasetInfos: List<DatasetInfo>?,
  val schema: List<SchemaColumn>?
)
