/*
 * Builds the executors page: a table of ExecutorSummary rows inside a tool-window panel with a
 * toolbar, backed by the SparkDataManager for one connection. The table starts with no data model.
 * setExecutorsId must be called to attach an application's executors model and install the loading
 * decorator. The toolbar offers column visibility settings shared with the column model, plus a
 * URL action that reads the current application id when it runs.
 */
package com.jetbrains.spark.monitoring.ui.pages

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.monitoring.table.DataTable
import com.jetbrains.bigdatatools.monitoring.table.DataTableCreator
import com.jetbrains.bigdatatools.monitoring.table.extension.TableExtensionType
import com.jetbrains.bigdatatools.monitoring.table.extension.TableLoadingDecorator
import com.jetbrains.bigdatatools.monitoring.table.model.DataTableColumnModel
import com.jetbrains.bigdatatools.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import com.jetbrains.spark.monitoring.data.ExecutorSummary
import com.jetbrains.spark.monitoring.models.ExecutorsDataId
import com.jetbrains.spark.monitoring.models.SparkDataManager
import com.jetbrains.spark.monitoring.settings.BasicTableViewSettings
import com.jetbrains.spark.monitoring.ui.utils.OpenUrlAction
import java.util.EnumSet
import javax.swing.JComponent

internal class ExecutorsPageController(project: Project, connectionId: String) : Disposable {
  /**
   * Throws IllegalStateException during construction if no data manager exists for this connection
   * and project.
   */
  private val dataManager: SparkDataManager = SparkDataManager.getInstance(connectionId, project) ?: error("Data Manager is not initialized")
  private val panel: SimpleToolWindowPanel = SimpleToolWindowPanel(false, true)

  val table: DataTable<ExecutorSummary>
  val component: JComponent get() = panel
  /**
   * Null until setExecutorsId is called; the toolbar's URL action reads it through a lambda, so it
   * always sees the latest value.
   */
  private var executorsId: ExecutorsDataId? = null
  init {
    val settings = BasicTableViewSettings.getInstance().executorsColumnSettings
    val columnModel = DataTableColumnModel(ExecutorSummary.renderableColumns, settings)
    // No data model yet, so the table shows no rows until setExecutorsId supplies one.
    val model = DataTableModel(dataModel = null, columnModel = columnModel)
    table = DataTableCreator.create(model, EnumSet.of(TableExtensionType.SPEED_SEARCH,
                                                      TableExtensionType.RENDERERS_SETTER,
                                                      TableExtensionType.ERROR_HANDLER,
                                                      TableExtensionType.LOADING_INDICATOR,
                                                      TableExtensionType.COLUMNS_FITTER))
    // Ties the table's lifetime to this controller, so disposing the controller disposes the
    // table.
    Disposer.register(this, table)
    panel.setContent(MaterialJBScrollPane(table))
    panel.setToolbar(createToolbar(project, columnModel))
  }

  /**
   * Each call replaces the table's data model with the given application's executors model and
   * installs the loading decorator again.
   */
  fun setExecutorsId(executorsId: ExecutorsDataId) {
    this.executorsId = executorsId
    val model = dataManager.getExecutorsModel(executorsId.applicationId)
    table.tableModel.dataModel = model
    TableLoadingDecorator.installOn(table)
  }

  private fun createToolbar(project: Project, columnModel: DataTableColumnModel<ExecutorSummary>): JComponent {
    val actionGroup = DefaultActionGroup()

    val settings = BasicTableViewSettings.getInstance()
    // Lists every column, not just the visible ones, and stores the choices in the same
    // executorsColumnSettings the column model was built from.
    val configColumnsAction = ColumnVisibilitySettings.createAction(columnModel.getAllColumns().map { it.name }, settings.executorsColumnSettings)
    actionGroup.add(configColumnsAction)

    actionGroup.addSeparator()

    // Passes a lambda rather than the id itself, so the action uses whichever application id is
    // set when it runs, or null before setExecutorsId.
    actionGroup.add(OpenUrlAction(CreateToolbarUrlFunction(), project, dataManager) { executorsId?.applicationId })

    // The last argument false lays the actions out vertically.
    val toolBar = ActionManager.getInstance().createActionToolbar("unknown", actionGroup, false)
    return toolBar.component
  }

  /**
   * Nothing is released here directly; the table is released through its Disposer registration.
   */
  override fun dispose() {

  }
}
