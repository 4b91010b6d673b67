/*
 * Builds a cluster selector row for a job dialog: a combo box offering one new job cluster plus
 * every existing cluster whose source is not JOB, and a button that edits the new cluster.
 * Changing the selection enables the edit button only for entries that carry a new cluster. The
 * edit dialog writes its result back into the selected entry itself, so value, which returns that
 * entry, reflects the edit.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.model.ClusterSource
import com.jetbrains.bigdatatools.databricks.model.NewJobCluster
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.NewJobClusterSettingsDialog
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle.message
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JList

class ClusterComponent(panel: MigPanel, project: Project, driver: DatabricksDriver, con: ClusterOrNew) : UiComponent {
  /**
   * Each non-JOB cluster is wrapped with no new cluster, so the renderer and the edit button treat
   * it as existing.
   */
  private val existAllPurposedClusters = driver.dataManager.clusterModel.entries.filter { it.clusterSource != ClusterSource.JOB }.map { ClusterOrNew(null, it) }

  /**
   * The new-cluster entry comes first, then the existing clusters, then con; distinct keeps the
   * first of equal entries, so a con holding only its own new cluster collapses into the first
   * entry.
   */
  val clusters = (listOf(ClusterOrNew(con.newCluster ?: NewJobCluster(), null)) + existAllPurposedClusters + con).distinct()

  private val editNewClusterButton: JButton = JButton(message("job.dialog.edit.new.cluster"))

  private val clusterComboBox: ComboBox<ClusterOrNew> = ComboBox(clusters.toTypedArray()).apply {
    renderer = ClusterRender()
    addItemListener {
      updateIsEditNewCluster(this)
    }
    // Set after the listener is attached, so a selection change to con also updates the button
    // state.
    item = con

    // Opens the settings of the selected new job cluster and stores the edited result
    editNewClusterButton.addActionListener {
      val dialog = NewJobClusterSettingsDialog(project, item?.newCluster ?: NewJobCluster())
      // Cancelling leaves the entry unchanged.
      if (!dialog.showAndGet()) return@addActionListener
      // Changes the entry held by the combo box, so value returns the edited cluster without
      // reselecting it.
      item.newCluster = dialog.value
    }
  }

  private val block = MigBlock(panel)

  override val component: MigBlock get() = block.apply {
    add(JLabel(message("job.dialog.cluster.label")), UiUtil.gapLeft)
    add(clusterComboBox, UiUtil.pushXGrowX)
    add(editNewClusterButton, UiUtil.wrap)
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }

  override val value: ClusterOrNew get() = clusterComboBox.item

  private fun updateIsEditNewCluster(box: ComboBox<ClusterOrNew>) {
    // Entries for existing clusters have no new cluster, so the button is disabled for them.
    editNewClusterButton.isEnabled = box.item?.newCluster != null
  }

  class ClusterRender : ColoredListCellRenderer<ClusterOrNew>() {
    override fun customizeCellRenderer(list: JList<out ClusterOrNew>,
                                       value: ClusterOrNew,
                                       index: Int,
                                       selected: Boolean,
                                       hasFocus: Boolean) {
      // Existing clusters show their name, the new-cluster entry a fixed label, and anything else
      // empty text.
      append(value.allPurposeCluster?.clusterName
             ?: if (value.newCluster != null) message("dialog.job.cluster.new.cluster.name") else "")
      if (value.allPurposeCluster != null) {
        with(value.allPurposeCluster) {
          val info = message("dialog.job.cluster.info",
                             clusterMemoryMb,
                             clusterCores,
                             sparkVersion)

          append(" ")
          append(info, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
      }
      border = JBUI.Borders.empty(0, 10)

    }
  }
}
