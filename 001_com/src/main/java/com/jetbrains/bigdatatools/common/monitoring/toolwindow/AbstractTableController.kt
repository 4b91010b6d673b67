/*
 * Builds a table page for one data model. init() creates, in order, the column model from the
 * subclass's properties and settings, the table with its extensions and selection keeping, the
 * scroll pane, and finally the panel with its toolbars; each step uses the one before. The
 * controller is the disposal parent of the table, which in turn owns the table model and the
 * column model.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.monitoring.table.DataTableCreator
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableExtensionType
import com.jetbrains.bigdatatools.common.monitoring.table.extension.TableSelectionPreserver
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableColumnModel
import com.jetbrains.bigdatatools.common.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.common.settings.ColumnVisibilitySettings
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import java.awt.BorderLayout
import java.util.EnumSet
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.reflect.KProperty1

/**
 * A table of the entries of one data model, with a vertical toolbar (column visibility and the additional actions).
 * Subclasses call init() once the members that the overrides read are set.
 */
abstract class AbstractTableController<T : RemoteInfo> : ComponentController {
  /**
   * These are set only by init(); reading them, or component, before init() throws.
   */
  protected lateinit var columnModel: DataTableColumnModel<T>
  protected lateinit var dataTable: DataTable<T>
  protected lateinit var tableScrollPane: JBScrollPane
  protected lateinit var decoratedTableComponent: JComponent

  override val component: JComponent
    get() = decoratedTableComponent

  /** The item of the selected row, null while no row is selected. */
  val selectedItem: T?
    get() = dataTable.selectedRow.takeIf { it >= 0 }?.let { dataTable.tableModel.getInfoAt(dataTable.convertRowIndexToModel(it)) }

  override fun dispose() {
  }

  protected open fun init() {
    columnModel = DataTableColumnModel(getRenderableColumns(), getColumnSettings())
    dataTable = createTable()
    // Runs after the extensions are installed and before the table is wrapped, so a subclass can
    // add listeners or renderers to the finished table.
    customTableInit(dataTable)
    tableScrollPane = JBScrollPane(dataTable).apply { border = BorderFactory.createEmptyBorder() }
    decoratedTableComponent = createDecoratedTable()
  }

  abstract fun getColumnSettings(): ColumnVisibilitySettings

  abstract fun getRenderableColumns(): List<KProperty1<T, *>>

  abstract fun getDataModel(): ObjectDataModel<T>?

  open fun getAdditionalActions(): List<AnAction> = emptyList()

  open fun showColumnFilter(): Boolean = true

  open fun customTableInit(table: DataTable<T>) {}

  open fun createTopToolBar(): JComponent? = null

  open fun getTableExtensions(): EnumSet<TableExtensionType> = EnumSet.of(
    TableExtensionType.SPEED_SEARCH,
    TableExtensionType.RENDERERS_SETTER,
    TableExtensionType.ERROR_HANDLER,
    TableExtensionType.LOADING_INDICATOR,
    TableExtensionType.COLUMNS_FITTER,
  )

  /**
   * Shows the model that getDataModel() gives now (after the id it depends on changed).
   */
  protected fun updateDataModel() {
    // Assigning the model detaches the table from the old data model and reloads the rows, or
    // shows the new model's error.
    dataTable.tableModel.dataModel = getDataModel()
  }

  private fun createTable(): DataTable<T> {
    val tableModel = DataTableModel(getDataModel(), columnModel)
    val table = DataTableCreator.create(tableModel, getTableExtensions())
    // No initial id is given, so no row is selected until the user picks one; after that, the
    // picked entry stays selected across reloads.
    TableSelectionPreserver.installOn(table, null)
    // Disposal chain: the controller disposes the table, which disposes the table model and the
    // column model, removing their listeners.
    Disposer.register(this, table)
    Disposer.register(table, columnModel)
    return table
  }

  private fun createDecoratedTable(): JComponent {
    val actions = DefaultActionGroup()
    if (showColumnFilter())
      // The column filter lists every column name, hidden ones included, and edits the same
      // settings the column model follows.
      actions.add(ColumnVisibilitySettings.createAction(columnModel.allColumns.map { it.name }, getColumnSettings()))
    getAdditionalActions().forEach { actions.add(it) }
    val panel = SimpleToolWindowPanel(false, true).apply {
      setContent(tableScrollPane)
      // Without any actions, the panel gets no toolbar at all.
      if (actions.childrenCount > 0)
        toolbar = ActionManager.getInstance().createActionToolbar("BDTMonitoringTable", actions, false).component
    }
    // With no top toolbar the panel is returned as is; otherwise it goes below the top toolbar in
    // a border layout.
    val topToolBar = createTopToolBar() ?: return panel
    return JPanel(BorderLayout()).apply {
      add(topToolBar, BorderLayout.NORTH)
      add(panel, BorderLayout.CENTER)
    }
  }
}
