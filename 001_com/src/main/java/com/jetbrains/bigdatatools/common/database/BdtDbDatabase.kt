package com.jetbrains.bigdatatools.common.database

/**
 * Database Class
 * Represents a database with its metadata
 */
data class BdtDbDatabase(
  val name: String,
  val description: String = "",
  val locationUri: String = ""
)
