package com.jetbrains.bigdatatools.common.monitoring.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.rfs.driver.ConnectedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FailedConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.MonitoringToolWindowController
import java.io.OutputStream

/**
 * A driver of a monitoring connection (Spark, Databricks, EMR): its tree holds no file storage paths to copy.
 * Connecting goes through the data manager, which loads what the tool window shows.
 */
abstract class MonitoringDriver(override val project: Project?) : DriverBase() {
  abstract val dataManager: MonitoringDataManager

  abstract fun getController(project: Project): MonitoringToolWindowController?

  override val treeNodeBuilder: RfsDriverTreeNodeBuilder = object : RfsDriverTreeNodeBuilder() {
    override fun createNode(project: Project, path: RfsPath, driver: Driver): DriverFileRfsTreeNode =
      MonitoringRfsTreeNode(project, path, this@MonitoringDriver)
  }

  /**
   * A failed connect throws its error, so that the connection status tells what went wrong.
   */
  override fun doRefreshConnection(calledByUser: Boolean) {
    val status = dataManager.connect(calledByUser)
    if (status is FailedConnectionStatus) throw status.exception ?: IllegalStateException(MessagesBundle.message("driver.status.disconnected"))
  }

  /**
   * Right after a connect; another refresh that is connecting meanwhile does not make this one fail.
   */
  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus =
    if (dataManager.client.isConnected()) ConnectedConnectionStatus else dataManager.checkConnection()

  override fun doListStatus(path: RfsPath): List<FileInfo>? = emptyList()

  override fun doGetFileStatus(path: RfsPath): FileInfo? = null

  override fun doMkdir(path: RfsPath) = throw UnsupportedOperationException()

  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    throw UnsupportedOperationException()

  override fun doGetHomeUri(): String = dataManager.realUrl
}
