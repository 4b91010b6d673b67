/*
 * Shows a dialog for editing a Databricks cluster description (ClusterInfo), with a form tab and a
 * JSON tab supplied by JsonEditDialog. createForm fills the widgets from `default` through
 * setData, and getFormValue reads them back into a copy of `default`. Switching to the JSON tab
 * serializes that form value into the JSON text area, and `value` picks its source from whichever
 * tab is open. The cluster mode has no field of its own: it is written as a ResourceClass tag plus
 * a spark.databricks.cluster.profile entry, and read back from the tag. showCreateClusterDialog
 * builds the starting values and returns the confirmed result, or null on cancel.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.CheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.ui.TableUiUtils
import com.jetbrains.bigdatatools.databricks.data.DatabricksDataManager
import com.jetbrains.bigdatatools.databricks.data.ObjectComboBoxModel
import com.jetbrains.bigdatatools.databricks.model.AutoScale
import com.jetbrains.bigdatatools.databricks.model.AwsAttributes
import com.jetbrains.bigdatatools.databricks.model.AwsAvailability
import com.jetbrains.bigdatatools.databricks.model.ClusterInfo
import com.jetbrains.bigdatatools.databricks.model.ClusterLogConf
import com.jetbrains.bigdatatools.databricks.model.ClusterNodeType
import com.jetbrains.bigdatatools.databricks.model.DatabricksHost
import com.jetbrains.bigdatatools.databricks.model.DbfsStorageInfo
import com.jetbrains.bigdatatools.databricks.model.PoolsInfoPresentable
import com.jetbrains.bigdatatools.databricks.model.SparkVersion
import com.jetbrains.bigdatatools.databricks.ui.dialog.cluster.components.TagsComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle

import javax.swing.DefaultCellEditor
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.table.DefaultTableModel

import net.miginfocom.layout.CC

/**
 * `default` seeds the form and is also the base that getFormValue copies, so any field the form
 * does not edit passes through unchanged. `mode` only decides whether the cluster mode combo can
 * be changed.
 */
class ClusterSettingsDialog(project: Project,
                            private val dataManager: DatabricksDataManager,
                            private val default: ClusterInfo,
                            private var mode: Mode) : JsonEditDialog<ClusterInfo>(project, default, ClusterInfo::class.java) {

  private val clusterName = JTextField()
  /**
   * The selected mode decides which layout blocks are visible, and it adds the extra tag and Spark
   * conf entries in getFormValue.
   */
  private val clusterMode = ComboBox(ClusterMode.values()).apply { renderer = CustomListCellRenderer { it.title } }
  /**
   * Null is allowed so that no pool can be chosen, which leaves instancePoolId null.
   */
  private val poolsModel = ObjectComboBoxModel<PoolsInfoPresentable>(dataManager.poolsPresentableModel).apply { allowNullValue = true }
  private val pool = ComboBox(poolsModel).apply { renderer = CustomListCellRenderer { it.name } }
  private val runtimeVersion = com.intellij.openapi.ui.ComboBox(dataManager.clusterSparkRuntimes.toTypedArray())
    .apply { renderer = CustomListCellRenderer { it.name } }
  /**
   * Switches the worker fields between a min/max pair and an exact count, and decides whether
   * autoscale or numWorkers is filled.
   */
  val autoscaling = CheckBox(DbMessagesBundle.message("dialog.cluster.autoscaling"))
  private val terminateAfter = CheckBox(DbMessagesBundle.message("dialog.cluster.terminateAfter"))
  private val terminateMinutes = JTextField(5)
  /**
   * The worker, driver and single-node combos are each built from the same node type list; only
   * one of workerType and nodeType feeds nodeTypeId, depending on the mode.
   */
  private val workerType = com.intellij.openapi.ui.ComboBox(dataManager.clusterNodeTypes.toTypedArray())
    .apply { renderer = CustomListCellRenderer { it.description } }
  private val minWorkers = JTextField(5)
  private val maxWorkers = JTextField(5)
  private val workers = JTextField(5)
  private val spotInstances = com.intellij.openapi.ui.ComboBox(AwsAvailability.values()).apply { renderer = CustomListCellRenderer { it.title } }
  private val driverType = com.intellij.openapi.ui.ComboBox(dataManager.clusterNodeTypes.toTypedArray())
    .apply { renderer = CustomListCellRenderer { it.description } }
  private val nodeType = com.intellij.openapi.ui.ComboBox(dataManager.clusterNodeTypes.toTypedArray())
    .apply { renderer = CustomListCellRenderer { it.description } }
  private val sparkConfig = JTextArea()
  private val sparkEnvironmentVariables = JTextArea()
  private val tagsComponent = TagsComponent(default.customTags)
  /**
   * The text is only a placeholder shown while the field is empty; a blank field produces no log
   * configuration.
   */
  private val clusterLogPath = JBTextField().apply { emptyText.text = "dbfs:/cluster-logs" }
  private val initScriptsTable = JBTable()
  /**
   * Set by the tab change listener in createCenterPanel and read by `value`.
   */
  private var jsonTabSelected = false

  init {
    title = DbMessagesBundle.message("dialog.edit.cluster.title")
    // Ties the pool model's lifetime to the dialog, so it is disposed when the dialog is.
    Disposer.register(disposable, poolsModel)

    // Each script map must have at least one entry, and only its first entry is shown. When
    // initScripts is null the column arrays are null and the table starts with no rows.
    val model = DefaultTableModel().also {
      // One row per script: its storage type (e.g. "dbfs") upper-cased as InitScriptDestination shows
      // it, its destination and its region.
      it.addColumn(DbMessagesBundle.message("dialog.cluster.initScripts.type"), default.initScripts?.map { s -> s.keys.first().uppercase() }?.toTypedArray())
      // A script without a destination or region shows an empty cell rather than null.
      it.addColumn(DbMessagesBundle.message("dialog.cluster.initScripts.value"), default.initScripts?.map { s -> s.values.first()["destination"] ?: "" }?.toTypedArray())
      it.addColumn(DbMessagesBundle.message("dialog.cluster.initScripts.region"), default.initScripts?.map { s -> s.values.first()["region"] ?: "" }?.toTypedArray())
    }
    initScriptsTable.model = model
    // The type column is edited through a fixed list of destinations; getFormValue stores the
    // cell's toString(), lower-cased.
    initScriptsTable.columnModel.getColumn(0)
      .cellEditor = DefaultCellEditor(com.intellij.openapi.ui.ComboBox(InitScriptDestination.values()))

    // Must run before init(), which builds the panels through createCenterPanel and createForm;
    // every field above therefore has to exist already.
    applyMode()

    init()
  }

  /**
   * The platform stores the dialog's size and position under this key between openings.
   */
  override fun getDimensionServiceKey() = "databricks.cluster.settings.dialog.bounds"

  private fun applyMode() {
    // When editing, the cluster mode is fixed to the one setData derives from the tags.
    clusterMode.isEnabled = (mode == Mode.CREATION)
  }

  /**
   * Splits text into one entry per line and each line at the first separator, trimming every part.
   * Blank lines are skipped. With ' ', "spark.x a b" gives "spark.x" to "a b"; with '=', "K=a=b"
   * gives "K" to "a=b". A key-only line maps to "". On a repeated key the later line wins.
   */
  private fun splitToMap(data: String, separator: Char): Map<String, String> {
    return data.lines()
      .filter { it.isNotBlank() }
      .map { it.split(separator, limit = 2).map { data -> data.trim() } }
      .associate { split ->
        when (split.size) {
          1 -> split[0] to ""
          2 -> split[0] to split[1]
          else -> split[0] to split.subList(1, split.size).joinToString(" ")
        }
      }
  }

  /**
   * Reads every widget back into a ClusterInfo. Text that does not parse as a number falls back,
   * for example a timeout of "abc" becomes 0.
   */
  private fun getFormValue(): ClusterInfo {
    // One entry per row, in table order, as {"dbfs": {"destination": ..., "region": ...}}. Rows with a
    // blank value are dropped, which includes freshly added rows; a blank region is left out. The value
    // cell must hold a String.
    val initScripts = (0 until initScriptsTable.model.rowCount)
      .map {
        // Cells hold either the upper-cased String loaded in init or an InitScriptDestination
        // picked in the editor, so toString() is used; lower-casing turns "DBFS" back into "dbfs".
        val type = initScriptsTable.model.getValueAt(it, 0).toString()
        val value = initScriptsTable.model.getValueAt(it, 1) as String
        val region = initScriptsTable.model.getValueAt(it, 2)?.toString().orEmpty()
        type.lowercase() to mapOf("destination" to value, "region" to region).filterValues { v -> v.isNotBlank() }
      }
      .filter { it.second.containsKey("destination") }
      .map { mapOf(it) }
    // The autoscaling checkbox chooses between autoscale and numWorkers, and the other one is
    // always null. nodeTypeId comes from nodeType in single-node mode and from workerType
    // otherwise. With `+` the right-hand map wins, so a mode's profile entry or ResourceClass tag
    // replaces a same-keyed line typed by the user. awsAttributes is set only for an AWS host with
    // a spot option selected.
    return default.copy(clusterId = default.clusterId,
                        clusterName = clusterName.text,
                        sparkVersion = (runtimeVersion.selectedItem as? SparkVersion)?.key ?: "",
                        autoterminationMinutes = if (terminateAfter.isSelected) terminateMinutes.text.toIntOrNull() ?: 0 else 0,
                        autoscale = if (autoscaling.isSelected) AutoScale(minWorkers.text.toIntOrNull() ?: 0,
                                                                          maxWorkers.text.toIntOrNull() ?: 0) else null,
                        numWorkers = if (autoscaling.isSelected) null else workers.text.toIntOrNull(),
                        nodeTypeId = if (clusterMode.selectedItem == ClusterMode.SINGLE_NODE) (nodeType.selectedItem as? ClusterNodeType)?.nodeTypeId
                                                                                              ?: "" else (workerType.selectedItem as? ClusterNodeType)?.nodeTypeId
                                                                                                         ?: "",
                        driverNodeTypeId = (driverType.selectedItem as? ClusterNodeType)?.nodeTypeId ?: "",
                        sparkConf = splitToMap(sparkConfig.text, ' ') + getAwsSparkConf(),
                        sparkEnvVars = splitToMap(sparkEnvironmentVariables.text, '='),
                        clusterLogConf = if (clusterLogPath.text.isBlank()) null else ClusterLogConf(DbfsStorageInfo(clusterLogPath.text), null),
                        initScripts = if (initScripts.isEmpty()) null else initScripts,
                        customTags = tagsComponent.value + getAwsTags(),
                        instancePoolId = (pool.selectedItem as? PoolsInfoPresentable)?.id,
                        awsAttributes = if (dataManager.hostType == DatabricksHost.AWS && spotInstances.selectedItem != null) AwsAttributes(
                          availability = spotInstances.selectedItem as AwsAvailability) else null)
  }

  /**
   * STANDARD adds nothing, so a profile line that setData put into the text stays there if the
   * mode is left as STANDARD.
   */
  private fun getAwsSparkConf(): Map<String, String> = when (clusterMode.selectedItem) {
    ClusterMode.HIGH_CONCURRENCY -> mapOf("spark.databricks.cluster.profile" to "serverless")
    ClusterMode.SINGLE_NODE -> mapOf("spark.databricks.cluster.profile" to "singleNode")
    else -> emptyMap()
  }

  /**
   * getClusterMode reads this tag, so the mode survives the round trip getFormValue → JSON →
   * setData.
   */
  private fun getAwsTags(): Map<String, String> = when (clusterMode.selectedItem) {
    ClusterMode.HIGH_CONCURRENCY -> mapOf("ResourceClass" to "Serverless")
    ClusterMode.SINGLE_NODE -> mapOf("ResourceClass" to "SingleNode")
    else -> emptyMap()
  }

  /**
   * Only the tag is checked, not the Spark conf. A missing or unknown ResourceClass gives
   * STANDARD, so the result is never null.
   */
  private fun getClusterMode(clusterInfo: ClusterInfo): ClusterMode = when {
    clusterInfo.customTags["ResourceClass"] == "Serverless" -> ClusterMode.HIGH_CONCURRENCY
    clusterInfo.customTags["ResourceClass"] == "SingleNode" -> ClusterMode.SINGLE_NODE
    else -> ClusterMode.STANDARD
  }

  /**
   * Fills every widget from `info`; this is the inverse of getFormValue.
   */
  private fun setData(info: ClusterInfo) {
    clusterMode.selectedItem = getClusterMode(info)
    spotInstances.selectedItem = info.awsAttributes?.availability
    clusterName.text = info.clusterName
    // A timeout of 0 or less leaves the checkbox clear and the field empty.
    terminateAfter.isSelected = info.autoterminationMinutes > 0
    terminateMinutes.text = if (info.autoterminationMinutes > 0) info.autoterminationMinutes.toString() else ""
    // Writes one "key value" line per entry, the format splitToMap with ' ' reads back; profile
    // entries added by a mode appear here too.
    sparkConfig.text = info.sparkConf.map { "${it.key} ${it.value}" }.joinToString(System.lineSeparator())
    sparkEnvironmentVariables.text = info.sparkEnvVars.map { "${it.key}=${it.value}" }.joinToString(System.lineSeparator())

    autoscaling.isSelected = info.autoscale != null
    info.autoscale?.let {
      minWorkers.text = it.minWorkers.toString()
      maxWorkers.text = it.maxWorkers.toString()
    }
    // With no numWorkers the exact-count field keeps its current text.
    info.numWorkers?.let {
      workers.text = it.toString()
    }

    // A key that is not in the list selects null, and getFormValue then writes "".
    runtimeVersion.selectedItem = dataManager.clusterSparkRuntimes.firstOrNull { it.key == info.sparkVersion }
    workerType.selectedItem = dataManager.clusterNodeTypes.firstOrNull { it.nodeTypeId == info.nodeTypeId }
    driverType.selectedItem = dataManager.clusterNodeTypes.firstOrNull { it.nodeTypeId == info.driverNodeTypeId }
    // The single-node combo starts on the worker type, since both feed nodeTypeId.
    nodeType.selectedItem = workerType.selectedItem
    // No matching pool selects null, which the pool model allows.
    pool.selectedItem = dataManager.poolsPresentableModel.entries.find { it.id == info.instancePoolId }
  }

  /**
   * Builds the form tab. setData runs first, so the visibility handlers at the end see the loaded
   * mode and autoscaling state. The lateinit blocks are all assigned inside the apply blocks
   * before those handlers first run.
   */
  private fun createForm(): JComponent {
    setData(default)
    lateinit var minWorkersBlock: MigBlock
    lateinit var maxWorkersBlock: MigBlock
    lateinit var exactWorkerBlock: MigBlock
    val workerPanel = MigPanel().apply {
      add(workerType, (CC().growX().pushX()))
      // Each MigBlock groups a label and its field, so the pair can be hidden together.
      minWorkersBlock = MigBlock(this).apply {
        add(JLabel(DbMessagesBundle.message("dialog.cluster.workers.min")))
        add(minWorkers)
      }
      maxWorkersBlock = MigBlock(this).apply {
        add(JLabel(DbMessagesBundle.message("dialog.cluster.workers.max")))
        add(maxWorkers)
      }
      exactWorkerBlock = MigBlock(this).apply {
        add(JLabel(DbMessagesBundle.message("dialog.cluster.workers.exact")))
        add(workers)
      }
      shortRow(DbMessagesBundle.message("dialog.cluster.spotInstances"), spotInstances)
    }

    lateinit var driverTypeBlock: MigBlock
    lateinit var nodeTypeBlock: MigBlock
    lateinit var workerBlock: MigBlock

    val panel = MigPanel().apply {
      row(DbMessagesBundle.message("dialog.cluster.name"), clusterName)
      row(DbMessagesBundle.message("dialog.cluster.mode"), clusterMode)
      row(DbMessagesBundle.message("dialog.cluster.pool"), pool)
      row(DbMessagesBundle.message("dialog.cluster.runtimeVersion"), runtimeVersion)
      add(autoscaling, UiUtil.spanXWrap)
      val terminatePanel = MigPanel().apply {
        add(terminateAfter)
        add(terminateMinutes)
        add(JLabel(DbMessagesBundle.message("dialog.terminateMinutes")), UiUtil.wrap)
      }
      add(terminatePanel, UiUtil.spanXWrap)
      // Worker, driver and node rows are wrapped in blocks that onClusterModeChange shows or hides
      // as units.
      workerBlock = MigBlock(this).apply {
        row(DbMessagesBundle.message("dialog.cluster.worker"), workerPanel)
      }
      driverTypeBlock = MigBlock(this).apply {
        row(DbMessagesBundle.message("dialog.cluster.driver"), driverType)
      }
      nodeTypeBlock = MigBlock(this).apply {
        row(DbMessagesBundle.message("dialog.cluster.node"), nodeType)
      }

      val sparkTab = MigPanel().apply {
        add(JLabel(DbMessagesBundle.message("dialog.cluster.spark")), UiUtil.wrap)
        add(JBScrollPane(sparkConfig), CC().push().grow().wrap())
        add(JLabel(DbMessagesBundle.message("dialog.cluster.spark.env")), UiUtil.wrap)
        add(JBScrollPane(sparkEnvironmentVariables), CC().push().grow().wrap())
      }

      val tagsTab = MigPanel().apply {
        add(tagsComponent.component, CC().grow().push().span().wrap())
      }

      val loggingTab = MigPanel().apply {
        row(DbMessagesBundle.message("dialog.cluster.log"), clusterLogPath)
      }

      val initScriptsTab = MigPanel().apply {
        // The array holds the three cells of a new row: DBFS as its type, and an empty value and
        // region.
        add(TableUiUtils.decorateTable(initScriptsTable, initScriptsTable.model as DefaultTableModel) {
          arrayOf(InitScriptDestination.DBFS, "", "")
        }, (CC().grow().push().span().wrap()))
      }

      JBTabbedPane().apply {
        addTab(DbMessagesBundle.message("dialog.cluster.tab.spark"), sparkTab)
        addTab(DbMessagesBundle.message("dialog.cluster.tab.tags"), tagsTab)
        addTab(DbMessagesBundle.message("dialog.cluster.tab.logging"), loggingTab)
        addTab(DbMessagesBundle.message("dialog.cluster.tab.initScripts"), initScriptsTab)
      }.also {
        block(it)
      }
    }

    // Single-node mode shows only the node type combo; the other two modes show autoscaling, the
    // worker block and the driver block.
    fun onClusterModeChange(selected: ClusterMode) {
      when (selected) {
        ClusterMode.HIGH_CONCURRENCY,
        ClusterMode.STANDARD -> {
          autoscaling.isVisible = true
          driverTypeBlock.isVisible = true
          nodeTypeBlock.isVisible = false
          workerBlock.isVisible = true
        }
        ClusterMode.SINGLE_NODE -> {
          autoscaling.isVisible = false
          driverTypeBlock.isVisible = false
          nodeTypeBlock.isVisible = true
          workerBlock.isVisible = false

        }
      }
    }

    // A change fires a deselect event for the old item and then a select event for the new one, so
    // the last call leaves the layout of the new mode.
    clusterMode.addItemListener { onClusterModeChange(it.item as ClusterMode) }
    // Applies the layout for the loaded mode; the cast holds because setData always selects a
    // ClusterMode.
    onClusterModeChange(clusterMode.selectedItem as ClusterMode)

    // Shows min and max while autoscaling is checked, otherwise the exact count.
    fun onAutoScaleChange() {
      minWorkersBlock.isVisible = autoscaling.isSelected
      maxWorkersBlock.isVisible = autoscaling.isSelected
      exactWorkerBlock.isVisible = !autoscaling.isSelected
    }

    autoscaling.addActionListener { onAutoScaleChange() }
    // Sets the initial visibility from the checkbox state that setData loaded.
    onAutoScaleChange()
    return panel
  }

  /**
   * Index 0 is the form and index 1 is the JSON editor built by JsonEditDialog.
   */
  override fun createCenterPanel(): JComponent {
    val tabbedPane = JBTabbedPane().apply {
      addTab(DbMessagesBundle.message("dialog.cluster.tab.form"), createForm())
      addTab(DbMessagesBundle.message("dialog.cluster.tab.json"), super<JsonEditDialog>.createCenterPanel())
    }
    // Each switch to the JSON tab rebuilds its text from the current form, replacing any earlier
    // JSON edits.
    tabbedPane.addChangeListener {
      jsonTabSelected = tabbedPane.selectedIndex == 1
      if (jsonTabSelected) {
        val value = getFormValue()
        jsonTextArea.text = BdtJson.toJson(value, true)
      }
    }
    return tabbedPane
  }

  /**
   * CREATION enables the cluster mode combo; EDITING keeps it disabled.
   */
  enum class Mode {
    CREATION,
    EDITING
  }

  /**
   * With the JSON tab open the result is parsed from its text; otherwise it is built from the form
   * fields, and JSON edits left behind by switching back to the form are dropped.
   */
  override val value: ClusterInfo get() = (if (jsonTabSelected) super.value else null) ?: getFormValue()

  companion object {
    // Builds starting values and opens the dialog in CREATION mode. numWorkers 1 and autoscale 2
    // to 8 are both set, so both worker layouts have values; because autoscale is non-null,
    // autoscaling starts checked. The runtime, node types and pool default to the first entry of
    // each list, or to "" or null when a list is empty.
    fun showCreateClusterDialog(project: Project, dataManager: DatabricksDataManager): ClusterInfo? {
      val defaultValue = ClusterInfo(numWorkers = 1,
                                     autoscale = AutoScale(
                                       minWorkers = 2,
                                       maxWorkers = 8),
                                     clusterId = "",
                                     clusterName = "New Cluster",
                                     sparkVersion = dataManager.clusterSparkRuntimes.firstOrNull()?.key ?: "",
                                     sparkConf = mapOf(),
                                     awsAttributes = if (dataManager.hostType == DatabricksHost.AWS) AwsAttributes(
                                       availability = AwsAvailability.SPOT_WITH_FALLBACK) else null,
                                     nodeTypeId = dataManager.clusterNodeTypes.firstOrNull()?.nodeTypeId ?: "",
                                     driverNodeTypeId = dataManager.clusterNodeTypes.firstOrNull()?.nodeTypeId ?: "",
                                     sshPublicKeys = listOf(),
                                     sparkEnvVars = mapOf(),
                                     clusterLogConf = null,
                                     initScripts = null,
                                                  customTags = mapOf(),
                                     autoterminationMinutes = 120,
                                     instancePoolId = dataManager.poolsPresentableModel.entries.firstOrNull()?.id)
      val dialog = ClusterSettingsDialog(project, dataManager, defaultValue, ClusterSettingsDialog.Mode.CREATION)
      // Cancelling the dialog returns null.
      if (!dialog.showAndGet())
        return null
      // The value is taken from the tab that was open when the dialog was confirmed.
      return dialog.value
    }
  }
}
