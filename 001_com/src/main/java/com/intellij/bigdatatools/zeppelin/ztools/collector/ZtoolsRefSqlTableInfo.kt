/*
 * Pairs a database name with a table name for one referenced SQL table.
 */
package com.intellij.bigdatatools.zeppelin.ztools.collector

data class ZtoolsRefSqlTableInfo(val database: String, val table: String)
