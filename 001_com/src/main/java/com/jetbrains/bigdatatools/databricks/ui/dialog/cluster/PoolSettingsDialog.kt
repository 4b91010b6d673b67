/*
 * A modal dialog for creating or editing a Databricks instance pool. The constructor copies the
 * `default` PoolInfo into Swing controls through setData, then calls `init()`, which builds the
 * form through createCenterPanel. `formValue` reads the controls back into a copy of `default`. In
 * EDIT mode, only name, idle and capacity counts and termination minutes stay editable.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTabbedPane
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.model.AzureAvailability
import com.jetbrains.bigdatatools.databricks.model.ClusterNodeType
import com.jetbrains.bigdatatools.databricks.model.PoolInfo
import com.jetbrains.bigdatatools.databricks.model.SparkVersion
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.components.TagsComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle.message
import net.miginfocom.layout.CC
import javax.swing.ButtonGroup
import javax.swing.JLabel
import javax.swing.JTextField

class PoolSettingsDialog(project: Project,
                         private val dataManager: DatabricksDataManager,
                         private val default: PoolInfo,
                         type: PoolDialogType) : DialogWrapper(project, true, IdeModalityType.PROJECT) {

  private val poolName = JTextField()
  private val minIdleInstances = JTextField()
  private val maxCapacity = JTextField()
  /**
   * The choices come from the dataManager's runtime list at construction time. They are shown by
   * name and matched back by key in setData.
   */
  private val runtimeVersion = ComboBox(dataManager.clusterSparkRuntimes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { it.name }
  }
  private val terminateAfter = JLabel(message("dialog.pool.terminateAfter"))
  private val terminateMinutes = JTextField(5)
  /**
   * Spot is preselected whenever availability is not ON_DEMAND_AZURE, including when
   * azureAttributes is null. The two radio conditions are complementary, so exactly one button
   * starts selected.
   */
  private val allSpotInstances = JBRadioButton(message("dialog.pool.spotInstances")).apply {
    if (default.azureAttributes?.availability != AzureAvailability.ON_DEMAND_AZURE) {
      isSelected = true
    }
  }
  private val allOnDemandInstances = JBRadioButton(message("dialog.pool.onDemandInstances")).apply {
    if (default.azureAttributes?.availability == AzureAvailability.ON_DEMAND_AZURE) {
      isSelected = true
    }
  }
  private val nodeType = ComboBox(dataManager.clusterNodeTypes.toTypedArray()).apply {
    renderer = CustomListCellRenderer { it.description }
  }

  /**
   * The tag table starts from the default's custom tags, and `formValue` reads the edited tags
   * back from `tagsComponent.value`.
   */
  private val tagsComponent = TagsComponent(default.customTags)
  private val tagsTable = tagsComponent.component

  init {
    // The ButtonGroup keeps the two availability buttons mutually exclusive, so `formValue` only
    // has to check the on-demand button.
    ButtonGroup().apply {
      add(allOnDemandInstances)
      add(allSpotInstances)
    }

    when (type) {
      PoolDialogType.NEW -> {
        title = message("dialog.create.pool.title")
      }

      // In EDIT mode, the availability, tags, runtime and node type controls are disabled, so
      // `formValue` returns the values that setData or the defaults placed there.
      PoolDialogType.EDIT -> {
        title = message("dialog.edit.pool.title")
        allOnDemandInstances.isEnabled = false
        allSpotInstances.isEnabled = false
        tagsTable.isEnabled = false
        runtimeVersion.isEnabled = false
        nodeType.isEnabled = false
      }

      else -> {}
    }
    setData(default)
    init()
  }

  /**
   * DialogWrapper stores and restores the dialog's size and position under this key.
   */
  override fun getDimensionServiceKey(): String = "databricks.pool.settings.dialog.bounds"


  override fun createCenterPanel(): MigPanel = MigPanel().apply {

    row(message("dialog.pool.name"), poolName)
    row(message("dialog.pool.min.idle"), minIdleInstances)
    row(message("dialog.pool.max.capacity"), maxCapacity)
    row(message("dialog.pool.runtimeVersion"), runtimeVersion)
    row(message("dialog.pool.node"), nodeType)
    val terminatePanel = MigPanel().apply {
      add(terminateAfter)
      add(terminateMinutes)
      add(JLabel(message("dialog.terminateMinutes")), UiUtil.wrap)
    }
    add(terminatePanel, UiUtil.spanXWrap)

    val tagsTab = MigPanel().apply {
      add(tagsTable, CC().grow().push().span().wrap())
    }

    val instanceCostType = MigPanel().apply {
      add(allOnDemandInstances)
      add(allSpotInstances, UiUtil.wrap)
    }

    val tabbedPane = JBTabbedPane()

    tabbedPane.addTab(message("dialog.pools.tab.instances"), instanceCostType)
    tabbedPane.addTab(message("dialog.cluster.tab.tags"), tagsTab)
    block(tabbedPane)
  }

  /**
   * Unparsable numbers fall back as follows: min idle becomes 0, while max capacity and
   * termination minutes become null. For example, "abc" in min idle gives 0 and an empty max
   * capacity gives null. Both combos need a selected item, because the casts do not accept null.
   */
  val formValue: PoolInfo get() {
    val name = poolName.text
    val minIdle = minIdleInstances.text.toIntOrNull() ?: 0
    val maxCapacityValue = maxCapacity.text.toIntOrNull()
    val terminateAfter = terminateMinutes.text.toIntOrNull()
    val runtimeVersion = listOf((runtimeVersion.item as SparkVersion).key)
    val nodeTypeId = (nodeType.item as ClusterNodeType).nodeTypeId
    val tags = tagsComponent.value

    // If `default` has no azureAttributes, this stays null and the radio choice is not stored.
    val azureAttributes = default.azureAttributes?.copy(
      if (allOnDemandInstances.isSelected) AzureAvailability.ON_DEMAND_AZURE else AzureAvailability.SPOT_AZURE)

    // Any PoolInfo field not listed here keeps its value from `default`.
    return default.copy(instancePoolName = name,
                        minIdleInstances = minIdle,
                        maxCapacity = maxCapacityValue,
                        azureAttributes = azureAttributes,
                        nodeTypeId = nodeTypeId,
                        customTags = tags,
                        idleInstanceAutoterminationMinutes = terminateAfter,
                        preloadedSparkVersions = runtimeVersion)
  }

  private fun setData(info: PoolInfo) {
    poolName.text = info.instancePoolName
    terminateMinutes.text = info.idleInstanceAutoterminationMinutes?.toString() ?: ""
    minIdleInstances.text = info.minIdleInstances.toString()
    maxCapacity.text = info.maxCapacity?.toString() ?: ""
    // If no node type matches `info.nodeTypeId`, the selection is set to null.
    nodeType.selectedItem = dataManager.clusterNodeTypes.firstOrNull { it.nodeTypeId == info.nodeTypeId }
    // The runtime is only changed when a matching key is found. Otherwise the combo keeps its
    // initial selection.
    dataManager.clusterSparkRuntimes.firstOrNull { it.key == info.preloadedSparkVersions?.firstOrNull() }?.let {
      runtimeVersion.selectedItem = it
    }
  }
}
