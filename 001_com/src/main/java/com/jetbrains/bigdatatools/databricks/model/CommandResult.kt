/*
 * Holds one command's outcome: a required result type plus an optional payload, schema, summary,
 * flags and error cause, all null by default.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.intellij.bigdatatools.notebooks.core.impl.nbformat.SchemaColumn

data class CommandResult(
  val resultType: CommandResultType,
  val data: Any? = null,
  val schema: List<SchemaColumn>? = null,
  val summary: String? = null,
  val truncated: Boolean? = null,
  val isJsonSchema: Boolean? = null,
  val cause: String? = null,
  val fileNames: List<String>? = null
)
