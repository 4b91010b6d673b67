/*
 * Shows an EMR connection as a one-level tree: the root lists the clusters, and each child path is
 * named by a cluster id. Listing and single lookups both call getClusters again, each a full
 * paginated listing of all clusters. Node building reuses the cluster info of the cached FileInfo.
 * The driver owns its EmrDataManager through a Disposer registration.
 */
package org.com.jetbrains.bigdatatools.aws.emr.rfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProvider
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.tree.node.RfsDriverTreeNodeBuilder
import org.com.jetbrains.bigdatatools.aws.emr.data.EmrDataManager
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInfo
import org.com.jetbrains.bigdatatools.aws.emr.settings.EmrConnectionData
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowController
import org.jetbrains.hdfsplugin.icons.Icons
import javax.swing.Icon

/**
 * An EMR connection in the tree: its clusters are the nodes below it; they open in the EMR tool window.
 */
class EmrDriver(override val connectionData: EmrConnectionData, project: Project?) : MonitoringDriver(project) {
  override val dataManager = EmrDataManager(connectionData, project)

  init {
    // Ties the manager, and through it its per-cluster models, to this driver's disposal.
    Disposer.register(this, dataManager)
  }

  override val icon: Icon = Icons.EMR_ICON

  /**
   * Lazy, so the provider is created on first access, after construction has finished.
   */
  override val metaInfoProvider: DriverFileMetaInfoProvider by lazy { EmrFileMetaInfoProvider(this) }

  override val treeNodeBuilder: RfsDriverTreeNodeBuilder = object : RfsDriverTreeNodeBuilder() {
    // When the path has no cached EmrFileInfo, the node is built with null cluster info.
    override fun createNode(project: Project, path: RfsPath, driver: Driver): DriverFileRfsTreeNode =
      EmrRfsTreeNode(project, path, (getCachedFileInfo(path)?.result as? EmrFileInfo)?.clusterInfo, this@EmrDriver)
  }

  override fun getController(project: Project) = EmrToolWindowController.getInstance(project)

  /**
   * Only the root has children; any other path lists nothing.
   */
  override fun doListStatus(path: RfsPath): List<FileInfo> =
    if (path.isRoot) dataManager.client.getClusters().map { EmrFileInfo(this, EmrClusterInfo.fromSummary(it)) } else emptyList()

  /**
   * The root has no status of its own. Any other path is matched by its name against cluster ids,
   * so an id not in the current listing gives null.
   */
  override fun doGetFileStatus(path: RfsPath): FileInfo? =
    if (path.isRoot) null else dataManager.client.getClusters().firstOrNull { it.id() == path.name }?.let { EmrFileInfo(this, EmrClusterInfo.fromSummary(it)) }

  /**
   * Nothing to release directly; the data manager goes through its Disposer registration.
   */
  override fun dispose() {
  }
}
