/*
 * Keeps one ObjectDataModel of columns per Glue table, created on first request and filled by an
 * updater that calls BdtGlueClient.getColumns. Each model is registered for disposal under this
 * manager. disposeInvalidatedData drops the models the base class reports as invalidated and stops
 * their updaters.
 */
package com.jetbrains.bigdatatools.glue.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.glue.monitoring.models.GlueColumnInfo
import com.jetbrains.bigdatatools.glue.monitoring.models.TableId
import com.jetbrains.bigdatatools.glue.settings.GlueToolWindowSettings
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import java.util.concurrent.ConcurrentHashMap

/**
 * The table schemas of a Glue Data Catalog, one model per table, loaded while someone looks at them.
 */
class GlueDataManager(connectionData: AwsCompatibleConnectionData, project: Project?)
  : MonitoringDataManager(project, GlueToolWindowSettings.getInstance()) {
  override val client = BdtGlueClient(project, connectionData)

  private val schemas = ConcurrentHashMap<TableId, ObjectDataModel<GlueColumnInfo>>()

  init {
    init()
  }

  /**
   * The same tableId returns the same model until it is dropped; the error text names the table in
   * database.table form.
   */
  fun getSchemaModel(tableId: TableId): ObjectDataModel<GlueColumnInfo> = schemas.getOrPut(tableId) {
    ObjectDataModel(GlueColumnInfo::class).also { model ->
      Disposer.register(this, model)
      addDataModelUpdater(model, "Cannot load the schema of $tableId") { model.setData(client.getColumns(tableId)) }
    }
  }

  override fun disposeInvalidatedData() {
    @Suppress("UNCHECKED_CAST")
    disposeInvalidatedValues(schemas as Map<TableId, DataModel<Any?>>).forEach { (id, model) ->
      schemas.remove(id)
      // With the entry already removed, a later getSchemaModel for this table builds a fresh model
      // and updater.
      autoUpdaterManager.disableUpdater(model)
    }
  }

  override fun dispose() {}
}
