package com.jetbrains.bigdatatools.common.database

/**
 * Database Column Class
 * Represents a column in a database table with its metadata
 */
data class BdtDbColumn(
  val name: String,
  val dataType: String,
  val comment: String?
)
