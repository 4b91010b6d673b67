/*
 * Handles s3, s3a and s3n URLs for the remote file viewer. It finds the project's S3 connections,
 * and it can open a URL through an existing connection's driver. It can also start a new S3
 * connection form whose bucket is taken from the URL.
 */
package org.com.jetbrains.bigdatatools.aws.s3.url

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.url.UrlFileOpener
import com.jetbrains.bigdatatools.common.rfs.url.UrlFileOpener.Companion.path
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.ConnectionUtil
import org.jetbrains.hdfsplugin.hdfs.settings.S3ConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.S3ConnectionGroup
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class S3UrlOpener : UrlFileOpener {
  override val name: String = HdfsMessagesBundle.message("group.name.s3")

  override fun canOpenUrl(url: String): Boolean {
    return url.startsWith("s3://") || url.startsWith("s3a://") || url.startsWith("s3n://")
  }

  override fun getConnections(project: Project): List<ConnectionData> {
    // A missing manager instance or a null list both give an empty list, and connections of other
    // kinds are filtered out.
    return RfsConnectionDataManager.getInstance()?.getConnections(project)?.filterIsInstance<S3ConnectionData>()
           ?: emptyList()
  }

  override fun openIfRfsViewer(project: Project, url: String, connectionData: ConnectionData) {
    // If no driver is found for the connection's innerId, the method returns without navigating
    // anywhere.
    val path = DriverManager.getDriverById(project, connectionData.innerId)?.createRfsPath(url.path) ?: return
    ConnectionUtil.goToConnection(project, connectionData.innerId, path)
  }

  override fun createConnection(project: Project, url: String) {
    // Worked example: a path of "data/logs/a.csv" gives the bucket "data", and a path with no
    // slash becomes the whole bucket name.
    val clearUrl = url.path
    // The bucket is the first path segment of the URL.
    val bucket = clearUrl.takeWhile { it != '/' }
    val connectionData = S3ConnectionGroup().createBlankData()
    connectionData.bucket = bucket
    // The blank data is filled in here before being handed, with a fresh group instance, to
    // ConnectionSettings.create.
    connectionData.isBucketSourceCustom = true
    ConnectionSettings.create(project, S3ConnectionGroup(), connectionData)
  }
}
