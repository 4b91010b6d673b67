/*
 * Keeps one ObjectDataModel of schema rows per Hive table, created on first request and filled by
 * an updater that calls the metastore client's getSchema for that table. Models are disposed with
 * this manager. disposeInvalidatedData removes the ones the base class reports and turns off their
 * updaters.
 */
package com.jetbrains.bigdatatools.hivemetastore.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.model.DataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.hivemetastore.monitoring.models.HiveSchemaInfo
import com.jetbrains.bigdatatools.hivemetastore.monitoring.models.TableId
import com.jetbrains.bigdatatools.hivemetastore.settings.HiveToolWindowSettings
import java.util.concurrent.ConcurrentHashMap

/**
 * The table schemas of a Hive Metastore, one model per table, loaded while someone looks at them.
 */
class HiveDataManager(metastoreUri: String, project: Project?) : MonitoringDataManager(project, HiveToolWindowSettings.getInstance()) {
  override val client = HiveMetastoreClient(project, metastoreUri)

  private val schemas = ConcurrentHashMap<TableId, ObjectDataModel<HiveSchemaInfo>>()

  init {
    init()
  }

  /**
   * Repeated calls with an equal TableId return the model already in the map.
   */
  fun getSchemaModel(tableId: TableId): ObjectDataModel<HiveSchemaInfo> = schemas.getOrPut(tableId) {
    ObjectDataModel(HiveSchemaInfo::class).also { model ->
      Disposer.register(this, model)
      addDataModelUpdater(model, "Cannot load the schema of $tableId") { model.setData(client.getSchema(tableId)) }
    }
  }

  override fun disposeInvalidatedData() {
    @Suppress("UNCHECKED_CAST")
    disposeInvalidatedValues(schemas as Map<TableId, DataModel<Any?>>).forEach { (id, model) ->
      schemas.remove(id)
      // With the entry removed, the next request for that table starts a new model and updater.
      autoUpdaterManager.disableUpdater(model)
    }
  }

  override fun dispose() {}
}
