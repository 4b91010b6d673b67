package com.intellij.bigdatatools.zeppelin.ztools.collector

/** The Spark calls that make a table SQL can read, and the database each one puts it in. */
object ZtoolsCollectorHelpers {
  private const val DEFAULT_DATABASE = "default"
  private const val GLOBAL_TEMP_DATABASE = "global_temp"

  private val globalViewMethods = setOf("createGlobalTempView", "createOrReplaceGlobalTempView")
  private val createTableMethods = setOf("registerTempTable", "createTempView", "createOrReplaceTempView", "saveAsTable") +
                                   globalViewMethods

  fun isCreateTableMethod(name: String): Boolean = name in createTableMethods

  /** A global view lives in `global_temp`; a name "db.table" names its database; any other table is in `default`. */
  fun getTableInfo(callName: String, tableName: String): ZtoolsRefSqlTableInfo = when {
    callName in globalViewMethods -> ZtoolsRefSqlTableInfo(GLOBAL_TEMP_DATABASE, tableName)
    '.' in tableName -> ZtoolsRefSqlTableInfo(tableName.substringBefore('.'), tableName.substringAfter('.'))
    else -> ZtoolsRefSqlTableInfo(DEFAULT_DATABASE, tableName)
  }
}
