/*
 * Shows an EMR cluster, or the root that holds clusters, as a monitoring tree node. The label,
 * tooltip and icon come from the optional cluster info, falling back to the path name, an empty
 * tooltip and the base icon for the root. Every non-root node is a leaf, and a double-click asks
 * the EMR tool window controller to focus on that cluster by its path name.
 */
package org.com.jetbrains.bigdatatools.aws.emr.rfs

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringDriver
import com.jetbrains.bigdatatools.common.monitoring.rfs.MonitoringRfsTreeNode
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

import icons.BigdatatoolsHdfsIcons

import javax.swing.Icon

import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInfo
import org.com.jetbrains.bigdatatools.aws.emr.toolwindow.EmrToolWindowController

import software.amazon.awssdk.services.emr.model.ClusterState
import software.amazon.awssdk.services.emr.model.ClusterState.*

class EmrRfsTreeNode(project: Project,
                     rfsPath: RfsPath,
                     private val clusterInfo: EmrClusterInfo?,
                     driver: MonitoringDriver)
  : MonitoringRfsTreeNode(project, rfsPath, driver) {
  init {
    // Set at construction so the node has a name before update runs; a null clusterInfo falls back
    // to the path name.
    myName = clusterInfo?.name ?: rfsPath.name
  }

  override fun isAlwaysLeaf(): Boolean = !rfsPath.isRoot

  override fun onDoubleClick(): Boolean {
    // With no project the click is still reported as handled, but nothing is focused.
    val project = project ?: return true

    // The safe cast makes the click a no-op when the driver's controller is not an EMR one.
    val controller = driver.getController(project) as? EmrToolWindowController
    controller?.focusOn(focusId, rfsPath.name)
    return true
  }

  // A non-root node whose cluster info or state is null gets a null icon.
  override fun getIdleIcon(): Icon? {
    return if (rfsPath.isRoot)
      super.getIdleIcon()
    else
      (clusterInfo?.state?.let { getIconForCluster(it) })
  }

  override fun update(presentation: PresentationData) {
    super.update(presentation)
    if (clusterInfo != null) {
      presentation.setPresentableText(clusterInfo.name)
    }
    presentation.setTooltip(clusterInfo?.state?.name ?: "")
  }

  companion object {
    private val CLUSTER_RUNNING = LayeredIcon(BigdatatoolsHdfsIcons.Cluster, BigdatatoolsHdfsIcons.Running)
    private val CLUSTER_ERROR = LayeredIcon(BigdatatoolsHdfsIcons.Cluster, BigdatatoolsHdfsIcons.Error)
    private val CLUSTER_EMPTY = LayeredIcon(BigdatatoolsHdfsIcons.Cluster, BigdatatoolsHdfsIcons.Empty)
    private val CLUSTER_WARNING = LayeredIcon(BigdatatoolsHdfsIcons.Cluster, BigdatatoolsHdfsIcons.Warning)

    /**
     * Starting states warn, running and waiting show as running, ending states as empty, and
     * failed or SDK-unknown states as an error.
     */
    fun getIconForCluster(clusterInfoState: ClusterState) = when (clusterInfoState) {
      STARTING, BOOTSTRAPPING -> CLUSTER_WARNING
      RUNNING, WAITING -> CLUSTER_RUNNING
      TERMINATING, TERMINATED -> CLUSTER_EMPTY
      TERMINATED_WITH_ERRORS -> CLUSTER_ERROR
      UNKNOWN_TO_SDK_VERSION -> CLUSTER_ERROR
    }
  }
}
