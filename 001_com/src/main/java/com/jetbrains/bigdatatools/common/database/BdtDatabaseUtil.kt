/*
 * Links IDE database data sources to the plugin's connections and gives them a shared JDBC driver
 * whose classpath points to a jar copied out of the plugin's own jar. Each data source stores its
 * connection id as an additional property and as its URL, and every lookup matches on that
 * property. getOrCreateDataSource runs on the UI thread and either repairs and reuses an existing
 * data source or builds a new read-only one. Refreshing the UI, finding an introspector and
 * cleaning up obsolete data sources all start from the same lookup by connection id. Finding a
 * driver, creating one and the cleanup all lock on this object.
 */
package com.jetbrains.bigdatatools.common.database

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DataSourceSchemaMapping
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.DatabaseDriverImpl
import com.intellij.database.dataSource.DatabaseDriverManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.dataSource.artifacts.DatabaseArtifactLoaderImpl
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.TreePattern
import com.intellij.database.util.TreePatternUtils
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.io.isFile
import com.intellij.util.ui.classpath.SingleRootClasspathElement
import com.jetbrains.bigdatatools.common.database.introspector.BdtDbIntrospector
import com.jetbrains.bigdatatools.common.database.introspector.BdtSparkIntrospector
import java.io.File
import java.io.IOException
import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import javax.swing.Icon

object BdtDatabaseUtil {
  private val driverManager = DatabaseDriverManager.getInstance()

  private val driverClass = "com.dbschema.ZeppelinSparkJdbcDriver"
  private val driverPaths by lazy { listOf(SingleRootClasspathElement("file://" + retrieveJarFile().absolutePath)) }

  private val CONN_ID_KEY = "connectionId"
  fun getBdtIntrospector(introspector: BdtSparkIntrospector): BdtDbIntrospector? {
    // Returns null if any link from the introspector to the connection id is missing, or if the
    // driver found is not BdtDbIntrospectable.
    val connId = introspector.innerConnectionPublic()?.connectionPoint?.dataSource?.getAdditionalProperty(CONN_ID_KEY) ?: return null

    val driver = com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager.getDriverById(introspector.introspectorProject,
                                                                                                 connId)
    return (driver as? BdtDbIntrospectable)?.getIntrospector()
  }

  private fun addDriverIdToDbSource(dataSource: LocalDataSource, connId: String) {
    dataSource.setAdditionalProperty(CONN_ID_KEY, connId)
  }

  private fun getOrCreateDriver(driverName: String, icon: Icon): DatabaseDriver {
    // A driver with the same name is repaired by checkDriver and reused; only when none exists is
    // a new one created with the icon.
    return getDriver(driverName)?.also { checkDriver(it) } ?: createDriver(driverName, icon)
  }

  private fun checkDriver(driver: DatabaseDriver) {
    // If the stored classpath does not equal the current jar path, it is replaced and saved
    // through updateDriver.
    val wrongClassPath = driver.additionalClasspathElements != driverPaths
    if (wrongClassPath) {
      driver.additionalClasspathElements = driverPaths
      DatabaseDriverManager.getInstance().updateDriver(driver)
    }

    // Uses "!= false" so an unset (null) flag is also written, which leaves the flag explicitly
    // false.
    if (DatabaseDriver.CAN_LOAD_TABLES.get(driver) != false) {
      driver.putUserData(DatabaseDriver.CAN_LOAD_TABLES, false)
    }
  }

  fun getOrCreateDataSource(project: Project, connId: String, dataSourceName: String, driverName: String, icon: Icon, comment: String): LocalDataSource {
    // The whole lookup or creation runs on the UI thread, and the caller blocks until it finishes.
    return invokeAndWaitIfNeeded {
      getDataSource(project, connId)?.also { checkDatasource(it) } ?: createDataSource(project, connId, dataSourceName, driverName, icon,
                                                                                       comment)
    }
  }

  private fun checkDatasource(dataSource: LocalDataSource) {
    // Reused data sources get the same "no-auth" provider that createDataSource sets.
    if (dataSource.authProviderId != "no-auth") {
      dataSource.authProviderId = "no-auth"
    }
  }

  private fun createDataSource(project: Project, connId: String, dataSourceName: String, driverName: String, icon: Icon, comment: String): LocalDataSource {

    val driver = getOrCreateDriver(driverName, icon)

    val dataSource = driver.createDataSource(dataSourceName)
    dataSource.authProviderId = "no-auth"
    dataSource.useJdbcIntrospector = false
    dataSource.readOnly = true
    // Stores the connection id as the URL; the additional property set below is what lookups match
    // on.
    dataSource.url = connId
    dataSource.comment = comment

    // Limits introspection to the scope parsed from the "*:*" pattern in the Spark dialect.
    val treePattern: TreePattern = TreePatternUtils.parse(Dbms.SPARK, "*:*")
    val schemaMapping = DataSourceSchemaMapping()
    schemaMapping.setIntrospectionScope(treePattern)
    dataSource.schemaMapping = schemaMapping

    addDriverIdToDbSource(dataSource, connId)

    val defaultManager = LocalDataSourceManager.getInstance(project)
    defaultManager.addDataSource(dataSource)
    return dataSource
  }

  fun getDataSource(project: Project, connId: String): LocalDataSource? {
    val dataSourceManager = LocalDataSourceManager.getInstance(project)
    // The first data source with a matching id wins. A data source whose driver is missing or no
    // longer registered counts as absent, and a driver that is found gets repaired by checkDriver.
    val dataSource = dataSourceManager.dataSources.firstOrNull { it.getConnIdOfDataSource() == connId } ?: return null
    val driverId = dataSource.databaseDriver?.id ?: return null
    val driver = DatabaseDriverManager.getInstance().getDriver(driverId) ?: return null
    checkDriver(driver)
    return dataSource
  }

  fun refreshUIForConnection(project: Project?, id: String) {
    // A null project means the refresh runs for every open project.
    val projects = if (project != null) listOf(project) else ProjectManager.getInstance().openProjects.toList()
    projects.forEach { refreshUI(it, id) }
  }

  private fun refreshUI(project: Project, id: String) {
    // Projects with no data source for this id are skipped.
    val dataSource = getDataSource(project, id) ?: return
    DataSourceUtil.performAutoSyncTask(project, dataSource)
  }

  fun clearObsoleteDataSources(project: Project) {
    synchronized(this) {
      val dataSourceManager = LocalDataSourceManager.getInstance(project)
      val dataSourceConnIds = dataSourceManager.dataSources.mapNotNull { it.getConnIdOfDataSource() }
      val driverIds = com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager.getDrivers(project).map { it.externalId }
      // Example: data sources with ids {a, b} and drivers {b, c} give {a}, so only the data
      // sources with id a are removed; data sources with no id property are never removed.
      val obsoleteDriverIds = dataSourceConnIds.toSet() - driverIds.toSet()
      val obsoleteDataSources = dataSourceManager.dataSources.filter { it.getConnIdOfDataSource() in obsoleteDriverIds }
      obsoleteDataSources.forEach { dataSourceManager.removeDataSource(it) }
    }
  }

  private fun LocalDataSource.getConnIdOfDataSource(): String? = getAdditionalProperty(CONN_ID_KEY)


  private fun getDriver(driverName: String): DatabaseDriver? {
    synchronized(this) {
      return driverManager.drivers.firstOrNull { it.name == driverName }
    }
  }

  private fun createDriver(driverName: String, icon: Icon? = null): DatabaseDriverImpl {
    synchronized(this) {
      // The cast to DatabaseDriverImpl is what allows setting the icon; the new driver gets the
      // same classpath and table-loading flag that checkDriver enforces.
      val driver = driverManager.createDriver(driverName, driverClass, null) as DatabaseDriverImpl
      driver.additionalClasspathElements = driverPaths
      driver.icon = icon
      driver.putUserData(DatabaseDriver.CAN_LOAD_TABLES, false)
      driverManager.updateDriver(driver)
      return driver
    }
  }


  /**
   * Finds the jar or directory that holds this class and copies the bundled driver jar into a
   * "Zeppelin" folder under the download path, replacing any earlier copy on each call. An
   * IOException is logged and gives null, and a missing source also gives null; either way error()
   * throws.
   */
  internal fun retrieveJarFile(): File = PathManager.getJarForClass(BdtDatabaseUtil::class.java)?.run {
    try {
      val targetDir = File(DatabaseArtifactLoaderImpl.getDownloadPath(), "Zeppelin")
      val path = "jdbcDrivers/zeppelin-jdbc-2.jar"

      var fs: FileSystem? = null
      val pathToExtract: Path = if (isFile()) {
        // When the class comes from a jar file, the jar is opened as a file system to read the
        // nested entry; fs is set only here and is closed in the finally block after the copy.
        fs = FileSystems.newFileSystem(this, null as ClassLoader?)
        fs.getPath(path)
      }
      else {
        // When the class comes from a directory, the entry is resolved as a path relative to it.
        resolve(path)
      }

      // Copy the bundled driver jar into the download directory.
      if (!targetDir.exists()) {
        targetDir.mkdirs()
      }

      val targetFile = File(targetDir, "zeppelin-jdbc-2.jar")
      val extracted = try {
        Files.copy(pathToExtract, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile()
      }
      finally {
        fs?.close()
      }
      extracted
    }
    catch (e: IOException) {
      Logger.getInstance(BdtDatabaseUtil::class.java).error(e)
      null
    }
  } ?: error("Bdt Driver cannot be found")
}
