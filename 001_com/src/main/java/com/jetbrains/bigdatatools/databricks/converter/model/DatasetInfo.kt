/*
 * Immutable value pairing a dataset's name and type string with its schema.
 */
package com.jetbrains.bigdatatools.databricks.converter.model

data class DatasetInfo(
  val name: String,
  val typeStr: String,
  val schema: DatasetSchemaInfo
)
