/*
 * Holds a schema's type string and its ordered list of SchemaColumn fields.
 */
package com.jetbrains.bigdatatools.databricks.converter.model

import com.intellij.bigdatatools.notebooks.core.impl.nbformat.SchemaColumn

data class DatasetSchemaInfo(
  val type: String,
  val fields: List<SchemaColumn>
)
