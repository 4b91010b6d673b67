/*
 * Pairs a stages table with a tabbed details pane for the stage selected in it. setStageId swaps
 * the stages model. Selecting a row turns it into a "stageId/attemptId" detail id through
 * indexToDetailId. Both detail tabs parse that id in tasksKey, combine it with the current
 * stagesId's application id, and fetch their models from the same SparkDataManager. The inner
 * controllers read stagesId and dataManager from the outer instance, so those must be assigned
 * before the details controller is built.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.DetailsTableMonitoringController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TabbedDetailsMonitoringController
import com.jetbrains.bigdatatools.common.monitoring.toolwindow.TableWithDetailsMonitoringController
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.spark.monitoring.data.Metric
import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.data.TaskData
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.models.StagesDataId
import com.jetbrains.spark.monitoring.models.TasksDataId
import com.jetbrains.spark.monitoring.models.TasksSummaryDataId
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.ui.table.renderers.SparkStatusIconRenderer
import com.jetbrains.spark.monitoring.util.SMMessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import kotlin.reflect.KProperty1

/**
 * The stages of the selected application; the tasks of the selected stage (and their summary) show beside them.
 */
class StagesPageController(private val project: Project, val type: Type, connectionId: String)
  : TableWithDetailsMonitoringController<StageData>() {
  /**
   * Type has one constant, FULL; it is held in the public type property.
   */
  enum class Type { FULL }

  /**
   * Declared before detailsController so that the inner controllers created there can use it;
   * fails with IllegalStateException if missing.
   */
  private val dataManager = SparkDataManager.getInstance(connectionId, project) ?: error("Data Manager is not initialized")

  /**
   * Also supplies the application id for the task tabs through tasksKey.
   */
  private var stagesId: StagesDataId? = null

  /**
   * Built during construction, so StageDetailsController and both tab controllers run their own
   * init() calls before this class's init block.
   */
  override val detailsController: DetailsMonitoringController = StageDetailsController()

  /**
   * Runs after detailsController exists, since initializers run top to bottom.
   */
  init {
    init()
  }

  /**
   * Ignores an equal id; a different one replaces the stages model.
   */
  fun setStageId(id: StagesDataId) {
    if (stagesId == id) return
    stagesId = id
    updateDataModel()
  }

  override fun getColumnSettings(): ColumnVisibilitySettings = BasicTableViewSettings.getInstance().stagesColumnSettings

  override fun getRenderableColumns(): List<KProperty1<StageData, *>> = StageData.renderableColumns

  /**
   * No stages model until setStageId has been called.
   */
  override fun getDataModel(): ObjectDataModel<StageData>? = stagesId?.let { dataManager.getStagesModel(it) }

  override fun customTableInit(table: DataTable<StageData>) = installStatusRenderer(table, SparkStatusIconRenderer())

  override fun getAdditionalActions(): List<AnAction> = listOf(OpenUrlAction(dataManager) { stagesId?.let { "/stages/" } })

  /**
   * The details id of a stage is "stageId/attemptId".
   */
  override fun indexToDetailId(modelIndex: Int): String? = dataTable.tableModel.getInfoAt(modelIndex)?.let { "${it.stageId}/${it.attemptId}" }

  /**
   * Overridden with an empty body, so this controller stores no selected item.
   */
  override fun saveSelectedItem() {}

  /**
   * Turns a detail id into the key of the task models, or null when no stagesId is set or the id
   * does not parse. Example: "7/1" gives (applicationId, 7, 1); "7" or "7/x" give a single number,
   * and "1/2/3" gives three, so each of these returns null.
   */
  private fun tasksKey(detailsId: String?): Triple<String, Int, Int>? {
    val applicationId = stagesId?.applicationId ?: return null
    // Parts that are not integers are dropped before the size check, so exactly two integer parts
    // are required.
    val (stageId, attemptId) = detailsId?.split("/")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 2 } ?: return null
    return Triple(applicationId, stageId, attemptId)
  }

  /**
   * Inner, so the tab controllers it creates can reach the outer stagesId and dataManager.
   */
  private inner class StageDetailsController : TabbedDetailsMonitoringController(project) {
    /**
     * Tab order follows this list: the tasks first, then the summary, each titled from
     * SMMessagesBundle.
     */
    override val tabsControllers: List<Pair<String, DetailsMonitoringController>> = listOf(
      SMMessagesBundle.message("stages.tab.tasks") to TasksController(),
      SMMessagesBundle.message("stages.tab.summary") to TasksSummaryController(),
    )

    init {
      init()
    }
  }

  /**
   * Lists the tasks of the selected stage attempt, with status icons like the stages table.
   */
  private inner class TasksController : DetailsTableMonitoringController<TaskData>() {
    init {
      init()
    }

    override fun getColumnSettings(): ColumnVisibilitySettings = BasicTableViewSettings.getInstance().tasksColumnSettings

    override fun getRenderableColumns(): List<KProperty1<TaskData, *>> = TaskData.renderableColumns

    /**
     * selectedId comes from the details base class; until it parses in tasksKey, the tasks tab has
     * no model.
     */
    override fun getDataModel(): ObjectDataModel<TaskData>? =
      tasksKey(selectedId)?.let { (applicationId, stageId, attemptId) -> dataManager.getTasksModel(TasksDataId(applicationId, stageId, attemptId)) }

    override fun customTableInit(table: DataTable<TaskData>) = installStatusRenderer(table, SparkStatusIconRenderer())
  }

  /**
   * Shows the task metrics summary of the selected stage attempt.
   */
  private inner class TasksSummaryController : DetailsTableMonitoringController<Metric>() {
    /**
     * Kept per instance and not stored in the shared settings: every metric column starts visible.
     */
    private val columnSettings = ColumnVisibilitySettings(Metric.renderableColumns.map { it.name }.toMutableList())

    init {
      init()
    }

    override fun getColumnSettings(): ColumnVisibilitySettings = columnSettings

    /**
     * The column filter is hidden, so the user cannot change the summary's columns.
     */
    override fun showColumnFilter(): Boolean = false

    override fun getRenderableColumns(): List<KProperty1<Metric, *>> = Metric.renderableColumns

    /**
     * Uses the same key as the tasks tab, so both tabs always follow the same stage attempt.
     */
    override fun getDataModel(): ObjectDataModel<Metric>? =
      tasksKey(selectedId)?.let { (applicationId, stageId, attemptId) ->
        dataManager.getTasksSummaryModel(TasksSummaryDataId(applicationId, stageId, attemptId))
      }
  }
}
