package com.jetbrains.bigdatatools.hivemetastore.monitoring.models

/**
 * A table of a Hive Metastore database, written database.table (the database name holds no dot).
 */
data class TableId(val database: String, val table: String) {
  override fun toString(): String = "$database.$table"

  companion object {
    /**
     * Null when the id is not database.table with both parts given.
     */
    fun fromString(id: String): TableId? {
      val database = id.substringBefore('.', "")
      val table = id.substringAfter('.', "")
      return if (database.isBlank() || table.isBlank()) null else TableId(database, table)
    }
  }
}
