/*
 * Links IntelliJ's Spark database model to a separate introspector, obtained from BdtDatabaseUtil,
 * that supplies databases and tables. Namespace introspection fetches the database list and writes
 * it into the model as schemas. Schema introspection then runs one retriever per schema, which
 * rebuilds that schema's tables and columns. Database-level retrieval does nothing, and "default"
 * is treated as the current database. If no introspector is returned, either step exits without
 * touching the model.
 */
package com.jetbrains.bigdatatools.common.database.introspector

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnectionCore
import com.intellij.database.dialects.base.introspector.BaseIntrospector
import com.intellij.database.dialects.base.introspector.BaseNativeIntrospector
import com.intellij.database.dialects.base.introspector.BaseSingleDatabaseIntrospector
import com.intellij.database.dialects.spark.model.SparkRoot
import com.intellij.database.dialects.spark.model.SparkSchema
import com.intellij.database.dialects.spark.model.SparkTable
import com.intellij.database.dialects.spark.model.SparkTableColumn
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.layoutedQueries.DBTransaction
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.PerObjectVersion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.database.BdtDatabaseUtil
import com.jetbrains.bigdatatools.common.database.BdtDbDatabase
import java.util.Locale

class BdtSparkIntrospector(
  val introspectorProject: Project,
  modelFactory: ModelFactory,
) : BaseSingleDatabaseIntrospector<SparkRoot, SparkSchema>(BaseIntrospector.DefaultNature, Dbms.SPARK, introspectorProject, modelFactory) {

  /**
   * Public accessor for the inherited dbConnection; the result may be null.
   */
  fun innerConnectionPublic(): DatabaseConnectionCore? = dbConnection

  override fun introspectNamespacesInTran(tran: DBTransaction) {
    // The transaction is not passed on; schemas are fetched and applied directly.
    retrieveAndApplySchemas()
  }

  override fun retrieveAndApplySchemas() {
    // With no introspector available the model keeps whatever schemas it already had.
    val bdtIntrospector = BdtDatabaseUtil.getBdtIntrospector(this) ?: return
    val schemaInfos = bdtIntrospector.getDatabases()
    applySchemas(schemaInfos)
  }

  override fun introspectSchemasAuto(tran: DBTransaction, schemas: List<SparkSchema>, whole: Boolean) {
    for (schema in schemas) {
      // Each schema gets its own handleErrors call labelled with its name; the whole flag is not
      // consulted.
      handleErrors("Introspect schema ${schema.getName()}") { createSchemaRetriever(tran, schema).process() }
    }
  }

  override fun createDatabaseRetriever(transaction: DBTransaction, database: SparkRoot): BaseNativeIntrospector.AbstractDatabaseRetriever = object :
    BaseNativeIntrospector.AbstractDatabaseRetriever(this@BdtSparkIntrospector, transaction, database) {
    // Empty on purpose here: nothing is read at database level, only per schema.
    override fun process() {}
  }

  override fun createSchemaRetriever(transaction: DBTransaction, schema: SparkSchema): BaseNativeIntrospector.AbstractSchemaRetriever = BdtSparkSchemaRetriever(transaction,
                                                                                                                                    schema)

  /**
   * Hardcoded; it must match the name that isCurrent compares against.
   */
  override fun getCurrentDatabase(): String = "default"

  /**
   * Exact, case-sensitive match, so "Default" or null yield false.
   */
  fun isCurrent(name: String?): Boolean = name == "default"

  class Factory : DBIntrospector.Factory {
    /**
     * Every server version is accepted.
     */
    override fun isSupported(version: Version) = true

    override fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): BdtSparkIntrospector {
      return BdtSparkIntrospector(project, modelFactory)
    }

    /**
     * Object versions come from the VERSION singleton, per object kind.
     */
    override fun getVersion(kind: ObjectKind) = VERSION.get(kind)

    object VERSION: PerObjectVersion()

    /**
     * Outdated checks are turned off for every element, including null.
     */
    override fun isOutdatedCheckSupported(e: BasicElement?): Boolean = false
  }

  private inner class BdtSparkSchemaRetriever(transaction: DBTransaction, schema: SparkSchema) : BaseNativeIntrospector.AbstractSchemaRetriever(this@BdtSparkIntrospector, transaction,
                                                                                                                  schema) {
    override fun process() {
      val bdtIntrospector = BdtDatabaseUtil.getBdtIntrospector(this@BdtSparkIntrospector) ?: return;
      val tables = bdtIntrospector.getTables(getSchema().getName())

      // Clearing first means tables the introspector no longer reports disappear; every listed
      // table is then created anew.
      getSchema().getTables().clear()
      tables.forEach {
        val table = (getSchema().getTables().createOrGet(it.name) as SparkTable)
        val temporary = it.isTemporary
        // Temporary flag and comment are set only when present, so null leaves the model default.
        if (temporary != null) {
          table.setTemporary(temporary)
        }
        val comment = it.comment
        if (comment != null) {
          table.setComment(comment)
        }
        for (column in it.columns) {
          val sqlColumn = table.getColumns().createOrGet(column.name) as SparkTableColumn
          // Locale.ROOT keeps uppercasing locale-independent, e.g. "int" becomes "INT" even under
          // a Turkish default locale.
          sqlColumn.setDataType(DataTypeFactory.of(column.dataType.uppercase(Locale.ROOT)))
          // Unlike the table comment, this is set even when null.
          sqlColumn.setComment(column.comment)
        }
      }
    }

  }

  private fun applySchemas(databases: List<BdtDbDatabase>) {
    // All schema changes happen inside one inModel block on the root.
    inModel { r: SparkRoot ->
      val schemas = r.getSchemas()
      // Schemas missing from the fetched list are dropped; the others keep their tables
      schemas.markChildrenAsSyncPending()

      for (database in databases) {
        val schema = schemas.createOrGet(database.name) as SparkSchema
        // Only the database named exactly "default" is flagged current.
        schema.setCurrent(isCurrent(database.name))
        schema.setComment(database.description)
        schema.setLocation(database.locationUri)
      }

      // Drops schemas that createOrGet did not touch in the loop above.
      schemas.removeSyncPendingChildren()
      schemas.sort()
    }
  }
}
