package com.intellij.bigdatatools.notebooks.core.impl.nbformat

/**
 * One result message of a cell; a table may come with its columns.
 */
data class CellResultMessage(val type: CellResultType, val data: String, val schema: List<SchemaColumn>? = null)
