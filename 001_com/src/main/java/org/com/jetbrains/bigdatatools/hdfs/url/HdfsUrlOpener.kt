package org.com.jetbrains.bigdatatools.hdfs.url

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.url.UrlFileOpener
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionGroup
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsPropertySource
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HdfsUrlOpener : UrlFileOpener {
  override val name: String = HdfsMessagesBundle.message("group.name.hdfs.java")
  override fun canOpenUrl(url: String): Boolean = url.startsWith(HDFS_SCHEMA)

  override fun getConnections(project: Project): List<ConnectionData> {
    // Yields an empty list when the manager or its connection list is null, and connections of
    // other types are dropped.
    return RfsConnectionDataManager.getInstance()?.getConnections(project)?.filterIsInstance(HdfsJavaConnectionData::class.java)
           ?: emptyList()
  }

  override fun openIfRfsViewer(project: Project, url: String, connectionData: ConnectionData) {
    // Nothing opens if no driver has the connection's id or createRfsPath returns null.
    DriverManager.getDriverById(project, connectionData.innerId)?.createRfsPath(getPath(url))?.let { path ->
      ConnectionUtil.goToConnection(project, connectionData.innerId, path)
    }
  }

  // Strips the schema and the authority part, leaving the path within the file system
  private fun getPath(url: String): String {
    val urlWithoutSchema = url.removePrefix(HDFS_SCHEMA)
    val urlAddress = urlWithoutSchema.takeWhile { it != '/' }
    return urlWithoutSchema.removePrefix(urlAddress)
  }

  override fun createConnection(project: Project, url: String) {
    val urlWithoutSchema = url.removePrefix(HDFS_SCHEMA)
    val urlAddress = urlWithoutSchema.takeWhile { it != '/' }
    val connData = HdfsJavaConnectionGroup().createBlankData()
    connData.address = urlAddress
    // The address is marked as explicitly given by storing that source's id in authenticationType.
    connData.authenticationType = HdfsPropertySource.EXPLICIT_ADDRESS.id
    ConnectionSettings.create(project, HdfsJavaConnectionGroup(), connData)
  }

  companion object {
    private const val HDFS_SCHEMA = "hdfs://"
  }
}
