/*
 * Shows one titled table per entry of a grouped fields model and keeps those tables in step with
 * the model as it changes. The outer component stays empty until a subclass calls init, which
 * places the content panel and an optional toolbar. setDetailsId moves the one listener onto the
 * model for the new id, then shows an error, a no-data label or the tables. The listener's change
 * callback runs updateTables, which matches panels to entries by position. Each table panel stores
 * its id, table model and table as client properties, and updateTables and dispose read them back.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.connection.updater.IntervalUpdateSettings
import com.jetbrains.bigdatatools.common.monitoring.data.MonitoringDataManager
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.FieldsDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.monitoring.list.ListClickHelper
import com.jetbrains.bigdatatools.common.monitoring.list.ListNameRenderer
import com.jetbrains.bigdatatools.common.monitoring.list.ListValueRenderer
import com.jetbrains.bigdatatools.common.monitoring.list.model.ListTableModel
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import com.jetbrains.bigdatatools.common.table.ColumnWidthFittingStrategy
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.common.table.renderers.SplitStringRenderer
import com.jetbrains.bigdatatools.common.table.search.SearchAwareMaterialTable
import com.jetbrains.bigdatatools.common.table.search.TablesSearchSession
import com.jetbrains.bigdatatools.common.ui.getCenterComponent
import com.jetbrains.bigdatatools.common.ui.removeNorthComponent
import com.jetbrains.bigdatatools.common.ui.setCenterComponent
import com.jetbrains.bigdatatools.common.ui.setNorthComponent
import com.jetbrains.bigdatatools.common.ui.LoadingPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController

import java.awt.BorderLayout
import java.awt.Component

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.SwingConstants

import kotlin.reflect.KProperty1

import org.jetbrains.annotations.Nls

abstract class AbstractGroupFieldsModelsController(val project: Project,
                                                   private val connectionId: String) : ComponentController, DetailsMonitoringController {
  /**
   * Last id given to setDetailsId, so that a repeated call with the same id does nothing.
   */
  protected var id: String? = null
  /**
   * Model the listener is attached to; it stays null until the first setDetailsId, and
   * updateTables does nothing while it is null.
   */
  private var dataModel: FieldsGroupModel<*>? = null
  /**
   * Holds one panel per model entry, in the same order as the model's entries.
   */
  private val tablesPanel = JPanel(WrapLayoutExt(3, JBUI.scale(10), JBUI.scale(10)).apply { alignOnBaseline = true })
  protected val intermediatePanel = JPanel(BorderLayout())
  /**
   * The tables are shown only through this scroll pane; updateTables compares it by identity with
   * panel's center before swapping it in.
   */
  private val tablesScroll = JBScrollPane(intermediatePanel).apply {
    border = BorderFactory.createEmptyBorder()
  }
  /**
   * Its center switches between the info label, an error panel, a loading panel and tablesScroll;
   * its north holds the search field.
   */
  private val panel = JPanel(BorderLayout())
  override val component = JPanel(BorderLayout())

  /**
   * One instance is kept so that it can be removed from the old model when the id changes.
   */
  private val dataModelListener = GroupFieldsDataModelListener()

  protected abstract val dataManager: MonitoringDataManager

  protected abstract val toolWindowSettings: IntervalUpdateSettings

  /**
   * Detaches from the model and disposes every table model, but leaves the panels in tablesPanel.
   */
  override fun dispose() {
    dataModel?.removeListener(dataModelListener)
    tablesPanel.components.forEach { disposeTableModel(it) }
  }

  /**
   * Components without a Disposable stored under TABLE_PANEL_MODEL are skipped.
   */
  private fun disposeTableModel(component: Component) {
    ((component as? JComponent)?.getClientProperty(TABLE_PANEL_MODEL) as? Disposable)?.let { Disposer.dispose(it) }
  }

  protected fun init() {
    panel.setCenterComponent(createInfoPanel(MessagesBundle.message("group.field.empty.text")))
    val toolbar = createToolbar(project)
    // The toolbar's actions take panel as their target component.
    toolbar?.targetComponent = panel

    val toolbarComponent = toolbar?.component?.apply {
      border = IdeBorderFactory.createBorder(SideBorder.RIGHT)
    }
    intermediatePanel.setCenterComponent(tablesPanel)
    component.add(panel, BorderLayout.CENTER)
    toolbarComponent?.let { component.add(it, BorderLayout.WEST) }
  }

  private fun createInfoPanel(@Nls message: String): JPanel {
    return JPanel(BorderLayout()).apply {
      add(JLabel(message, SwingConstants.CENTER))
    }
  }

  protected abstract fun getFieldsGroupModel(id: String): FieldsGroupModel<*>

  protected abstract fun createToolbar(project: Project): ActionToolbar?

  open fun showSearchPanel(): Boolean = true

  /**
   * The listener is moved before the error check, so later changes still reach this controller
   * while an error is shown.
   */
  override fun setDetailsId(id: String) {
    if (this.id == id) return

    this.id = id
    dataModel?.removeListener(dataModelListener)
    val fieldsGroupModel = getFieldsGroupModel(id)
    fieldsGroupModel.addListener(dataModelListener)
    this.dataModel = fieldsGroupModel

    val error = dataModel?.error
    if (error != null) {
      panel.setCenterComponent(ErrorPanel(error.e) { ConnectionSettings.open(project, connectionId) })
      return
    }

    // An empty model keeps a LoadingPanel that is already showing, and otherwise shows the no-data
    // label.
    if (fieldsGroupModel.size != 0) dataModelListener.onChanged()
    else if (panel.getCenterComponent() !is LoadingPanel)
      panel.setCenterComponent(createInfoPanel(MessagesBundle.message("group.field.no.data")))
  }

  protected fun updateTables() {
    val dataModel = dataModel ?: return
    // An empty model also drops the search field from the north of panel.
    if (dataModel.size == 0) {
      panel.removeNorthComponent()
      panel.setCenterComponent(createInfoPanel(MessagesBundle.message("group.field.no.data")))
      panel.repaint()
      return
    }

    if (tablesScroll != panel.getCenterComponent()) {
      panel.setCenterComponent(tablesScroll)
      panel.repaint()
    }

    // Panels are matched to entries by position. With panels [a,b] and entries [a,c,b]: at i=0 a
    // is updated; at i=1 c is inserted before b; at i=2 b is updated. A new panel added at the end
    // has a matching id, so it goes through the update branch.
    for ((i, modelPair) in dataModel.entries.withIndex()) {
      var component = tablesPanel.components.getOrNull(i) as? JComponent
      if (component == null) {
        val tablePanel = createTablePanel(modelPair.id, modelPair.data)
        tablesPanel.add(tablePanel)
        component = tablePanel

      }

      val modelId = component.getClientProperty(TABLE_PANEL_ID) as? String
      val tableModel = component.getClientProperty(TABLE_PANEL_MODEL) as? ListTableModel<RemoteInfo>
      // Same id at this position: the table gets the new data and its columns are fitted again.
      // There is no rebuild.
      if (modelId == modelPair.id) {
        tableModel!!.setDataModel(modelPair.data)
        (component.getClientProperty(TABLE_PANEL_TABLE) as? JTable)?.let {
          MaterialTableUtils.fitColumnsWidth(it, ColumnWidthFittingStrategy.MAX_WIDTH_BASED)
        }
        continue
      }

      // On a mismatch the old panel is not removed; it moves down and is either matched later or
      // trimmed below.
      val tablePanel = createTablePanel(modelPair.id, modelPair.data)
      tablesPanel.add(tablePanel, i)
    }
    // Trims from the end until the panel count equals the model size. With 4 panels and size 2,
    // the panels at indexes 3 and 2 are removed, and each table model is disposed first.
    for (i in dataModel.size until tablesPanel.componentCount) {
      disposeTableModel(tablesPanel.getComponent(tablesPanel.componentCount - 1))
      tablesPanel.remove(tablesPanel.componentCount - 1)
    }

    val tables = tablesPanel.components.mapNotNull {
      (it as? JComponent)?.getClientProperty(TABLE_PANEL_TABLE) as? SearchAwareMaterialTable
    }
    // A new search session over all current tables is built on every non-empty update, and its
    // field replaces the north component.
    if (showSearchPanel()) {
      val searchSession = TablesSearchSession(project, tablesPanel, tables)
      searchSession.startSearch()
      panel.setNorthComponent(searchSession.searchComponent)
    }
  }

  /**
   * Clearing opacity and background lets the parent panel show through the table.
   */
  @Suppress("MemberVisibilityCanBePrivate")
  protected open fun createTable(renderableColumns: List<KProperty1<RemoteInfo, *>>?,
                                 tableModel: ListTableModel<RemoteInfo>): SearchAwareMaterialTable {
    val table = SearchAwareMaterialTable(tableModel, tableModel.columnModel)
    table.isOpaque = false
    table.background = null

    // When columns are given, column 0 shows names mapped from property name to display name, and
    // column 1 shows values. Clicks to browse are also installed.
    if (renderableColumns != null) {
      table.columnModel.getColumn(0).cellRenderer = ListNameRenderer(renderableColumns.associate { it.name to MaterialTableUtils.getColumnName(it) })
      table.columnModel.getColumn(1).cellRenderer = ListValueRenderer(renderableColumns)
      ListClickHelper.installBrowseOn(table, renderableColumns)
    }

    MaterialTableUtils.fitColumnsWidth(table, ColumnWidthFittingStrategy.MAX_WIDTH_BASED)
    // The speed-search object is not kept, because its constructor installs it on the table.
    TableSpeedSearch(table)
    table.setOneAndHalfRowHeight(true)
    return table
  }

  /**
   * The border title is the id turned from camelCase into readable words. The three client
   * properties are what updateTables and dispose read back.
   */
  private fun createTablePanel(id: String, listModel: FieldsDataModel): JPanel {
    val renderableColumns = listModel.getRenderableColumns()
    val tableModel = ListTableModel(listModel, null, renderableColumns)
    val table = createTable(renderableColumns, tableModel)

    val panel = JPanel(BorderLayout())
    panel.border = IdeBorderFactory.createTitledBorder(SplitStringRenderer.camelCaseToReadable(id), false)
    panel.add(table, BorderLayout.CENTER)

    panel.putClientProperty(TABLE_PANEL_ID, id)
    panel.putClientProperty(TABLE_PANEL_MODEL, tableModel)
    panel.putClientProperty(TABLE_PANEL_TABLE, table)
    return panel
  }

  /**
   * onChanged calls updateTables on the caller's thread, while onError moves its UI change onto
   * the EDT with runInEdt.
   */
  private inner class GroupFieldsDataModelListener : DataModelListener {
    override fun onChanged() {

      updateTables()
    }

    override fun onError(msg: String, e: Throwable?) {
      runInEdt {
        panel.setCenterComponent(ErrorPanel(e) { ConnectionSettings.open(project, connectionId) })
      }
    }
  }

  /**
   * Client-property keys that tag each table panel.
   */
  companion object {
    private const val TABLE_PANEL_ID = "tablePanelId"
    private const val TABLE_PANEL_MODEL = "tablePanelModel"
    private const val TABLE_PANEL_TABLE = "tablePanelTable"
  }
}
