package com.jetbrains.bigdatatools.common.database.introspector

import com.jetbrains.bigdatatools.common.database.BdtDbDatabase
import com.jetbrains.bigdatatools.common.database.BdtDbTable

/**
 * Reads database and table metadata from a source; both methods return non-null lists, possibly
 * empty.
 */
interface BdtDbIntrospector {

  /**
   * Get list of databases from source
   * Returns a list of Database objects with metadata
   */
  fun getDatabases(): List<BdtDbDatabase>

  /**
   * Get list of tables from database
   * @param databaseName Name of the database to get tables from
   * Returns a list of Table objects with metadata and columns
   */
  fun getTables(databaseName: String): List<BdtDbTable>

}
