package com.jetbrains.bigdatatools.common.monitoring.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.rfs.driver.DriverBase
import com.jetbrains.bigdatatools.common.rfs.driver.DriverConnectionStatus
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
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

  @Volatile
  private var connectStatus: DriverConnectionStatus? = null

  override fun doRefreshConnection(calledByUser: Boolean) {
    connectStatus = dataManager.connect(calledByUser)
  }

  override fun doIsAvailable(calledByUser: Boolean): DriverConnectionStatus =
    connectStatus?.also { connectStatus = null } ?: dataManager.checkConnection()

  override fun doListStatus(path: RfsPath): List<FileInfo>? = emptyList()

  override fun doGetFileStatus(path: RfsPath): FileInfo? = null

  override fun doMkdir(path: RfsPath) = throw UnsupportedOperationException()

  override fun doCreateWriteStream(rfsPath: RfsPath, overwrite: Boolean, create: Boolean): OutputStream =
    throw UnsupportedOperationException()

  override fun doGetHomeUri(): String = dataManager.realUrl
}
