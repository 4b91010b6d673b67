package com.jetbrains.bigdatatools.common.database

/**
 * Table Class
 * Represents a database table with its metadata and columns
 */
data class BdtDbTable(
  val name: String,
  val tableType: String? = null,
  val databaseName: String?,
  val columns: List<BdtDbColumn>,
  val isTemporary: Boolean? = null,
  val comment: String? = null
)
