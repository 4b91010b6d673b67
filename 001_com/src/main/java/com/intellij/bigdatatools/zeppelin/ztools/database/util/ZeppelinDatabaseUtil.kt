/*
 * Deletes stale Zeppelin database entries after the project opens: data sources whose URL starts
 * with "Zeppelin" but matches no current Zeppelin driver's connection id, then all drivers named
 * "Apache Zeppelin".
 */
package com.intellij.bigdatatools.zeppelin.ztools.database.util

import com.intellij.bigdatatools.zeppelin.drivers.ZeppelinDriverManager
import com.intellij.database.dataSource.DatabaseDriverManager
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupManager
import com.jetbrains.bigdatatools.common.updater.BDTPluginUtil

internal object ZeppelinDatabaseUtil {
  fun clearObsoleteDataSourcesAndDriver(project: Project) {
    StartupManager.getInstance(project).runAfterOpened {
      if (!BDTPluginUtil.isDatabaseEnabled())
        return@runAfterOpened

      // Runs the cleanup on the UI thread and waits for it to finish.
      invokeAndWaitIfNeeded {
        val dataSourceManager = LocalDataSourceManager.getInstance(project)
        val dataSources = dataSourceManager.dataSources
        val zeppelinDataSources = dataSources.filter { it.url?.startsWith("Zeppelin") == true }
        val currentIds = ZeppelinDriverManager.getDrivers(project).map { it.connectionData.innerId }
        // A source is kept only when its whole URL equals some current connection id.
        val obsoleteDataSources = zeppelinDataSources.filter { it.url !in currentIds }
        obsoleteDataSources.forEach {
          dataSourceManager.removeDataSource(it)
        }

        val driverManager = DatabaseDriverManager.getInstance()
        val drivers = driverManager.drivers
        // Only an exact name match is removed.
        val zeppelinDrivers = drivers.filter { it.name == "Apache Zeppelin" }
        zeppelinDrivers.forEach { driverManager.removeDriver(it) }
      }
    }
  }
}
