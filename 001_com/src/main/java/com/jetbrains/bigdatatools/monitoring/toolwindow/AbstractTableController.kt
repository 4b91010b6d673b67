/*
 * Builds a table view of remote objects, with a column-visibility toolbar, for subclasses that
 * supply the columns, settings and data model. init creates the column model, then the table, then
 * the scroll pane, then the toolbar-decorated panel, and each step reads the field set by the step
 * before it. Disposal is chained: this controller owns the table, and the table owns both its
 * column model and its table model. Subclasses can add toolbar actions and change the set of table
 * extensions.
 */
package com.jetbrains.bigdatatools.monitoring.toolwindow

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.monitoring.table.DataTable
import com.jetbrains.bigdatatools.monitoring.table.DataTableCreator
import com.jetbrains.bigdatatools.monitoring.table.extension.TableExtensionType
import com.jetbrains.bigdatatools.monitoring.table.extension.TableHeightFitter
import com.jetbrains.bigdatatools.monitoring.table.extension.TableSelectionPreserver
import com.jetbrains.bigdatatools.monitoring.table.model.DataTableColumnModel
import com.jetbrains.bigdatatools.monitoring.table.model.DataTableModel
import com.jetbrains.bigdatatools.settings.ColumnVisibilitySettings
import java.util.EnumSet
import javax.swing.BorderFactory
import javax.swing.JComponent
import kotlin.reflect.KProperty1

abstract class AbstractTableController<T : RemoteInfo> : ComponentController {
  protected lateinit var columnModel: DataTableColumnModel<T>
  protected lateinit var dataTable: DataTable<T>
  protected lateinit var tableScrollPane: JBScrollPane
  protected lateinit var decoratedTableComponent: JComponent

  /**
   * Reading this before init has run throws, because the lateinit field is still unset.
   */
  override val component: JComponent
    get() = decoratedTableComponent

  override fun dispose() {

  }

  /**
   * Subclasses must call this once their abstract properties are ready. The order is fixed:
   * createTable reads columnModel, and the later factories read dataTable and tableScrollPane, so
   * reordering these lines throws UninitializedPropertyAccessException.
   */
  protected open fun init() {
    this.columnModel = createColumnModel()
    this.dataTable = createTable()
    this.tableScrollPane = createTableScrollPane()
    this.decoratedTableComponent = createDecoratedTable()
  }

  protected abstract val columnSettings: ColumnVisibilitySettings

  protected abstract val renderableColumns: List<KProperty1<T, Any?>>

  /**
   * May be null; createTable hands it to the table model as it is.
   */
  protected abstract val dataModel: ObjectDataModel<T>?

  protected open val additionalActions: List<AnAction>
    get() = emptyList()

  private fun createTable(): DataTable<T> {
    val tableModel = DataTableModel(null, columnModel)
    tableModel.dataModel = dataModel
    // The table is built with whatever extension set tableExtensions returns at this moment.
    val table = DataTableCreator.create<T>(tableModel, tableExtensions)
    TableSelectionPreserver.installOn(table, null)
    // Registering the models under the table ties their disposal to the table, which is in turn
    // disposed with this controller.
    Disposer.register(this, table)
    Disposer.register(table, columnModel)
    Disposer.register(table, tableModel)
    return table
  }

  /**
   * Each read builds a new EnumSet, so an override can return a different set without affecting
   * other controllers.
   */
  protected open val tableExtensions: EnumSet<TableExtensionType>
    get() = EnumSet.of(
      TableExtensionType.SPEED_SEARCH,
      TableExtensionType.RENDERERS_SETTER,
      TableExtensionType.ERROR_HANDLER,
      TableExtensionType.LOADING_INDICATOR,
      TableExtensionType.COLUMNS_FITTER,
    )

  private fun createColumnModel(): DataTableColumnModel<T> {
    return DataTableColumnModel(renderableColumns, columnSettings)
  }

  private fun createToolbar(columnModel: DataTableColumnModel<T>): JComponent {
    val actions = DefaultActionGroup()
    // The column-visibility action always comes first, and additionalActions follow in list order.
    actions.add(ColumnVisibilitySettings.createAction(columnModel.allColumns.map { it.name }, columnSettings))
    additionalActions.forEach { actions.add(it) }
    // The last argument asks for a vertical toolbar rather than a horizontal one.
    return ActionManager.getInstance().createActionToolbar("unknown", actions, false).component
  }

  private fun createTableScrollPane(): JBScrollPane {
    return JBScrollPane(dataTable).apply {
      border = BorderFactory.createEmptyBorder()
      TableHeightFitter.installOn(this, dataTable)
    }
  }

  private fun createDecoratedTable(): SimpleToolWindowPanel {
    // With vertical set to false, the toolbar sits beside the table instead of above it, and the
    // panel has no border.
    return SimpleToolWindowPanel(false, true).apply {
      setContent(tableScrollPane)
      toolbar = createToolbar(columnModel)
    }
  }
}
