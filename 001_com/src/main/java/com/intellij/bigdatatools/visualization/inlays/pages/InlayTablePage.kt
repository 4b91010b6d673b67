/*
 * Shows a DataFrame as a table in a notebook inlay, together with toolbar actions to show or hide
 * columns, export to CSV or TSV, toggle a filter header and a paginator, show DDL and open the
 * data in an editor tab. The constructor builds the table and scroll pane, binds Select All and
 * loads the models through setDataFrame. The filterHeader and paginator fields are the shared
 * state: a feature is on exactly when its field is non-null, and the toggle actions, getSettings
 * and applySettings all read or change them. getSettings and applySettings carry column order,
 * visibility, sorting, filter and paging state in and out, while the toggle actions call
 * fireChangeEvent so listeners can react.
 */
package com.intellij.bigdatatools.visualization.inlays.pages

import com.intellij.bigdatatools.visualization.inlays.InlayDimensions
import com.intellij.bigdatatools.visualization.inlays.NotebookInlayComponent
import com.intellij.bigdatatools.visualization.inlays.components.ColumnsVisibilityDialog
import com.intellij.bigdatatools.visualization.inlays.components.DDLDialog
import com.intellij.bigdatatools.visualization.inlays.components.TabChangeListener
import com.intellij.bigdatatools.visualization.inlays.settings.InlaysSettings
import com.intellij.bigdatatools.visualization.inlays.settings.SettingsChangeListener
import com.intellij.bigdatatools.visualization.inlays.style.InlaysConfig
import com.intellij.bigdatatools.visualization.table.paging.TablePaginator
import com.intellij.bigdatatools.visualization.table.settings.TableColumnSettings
import com.intellij.bigdatatools.visualization.table.settings.TableColumnSortingDirection
import com.intellij.bigdatatools.visualization.table.settings.TableColumnSortingSettings
import com.intellij.bigdatatools.visualization.table.settings.TablePaginationSettings
import com.intellij.bigdatatools.visualization.table.settings.TableSettings
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrame
import com.jetbrains.bigdatatools.common.data.dataframe.DataFrameKeys
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import com.jetbrains.bigdatatools.table.MaterialJBScrollPane
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.common.table.filters.TableFilterHeader
import com.jetbrains.bigdatatools.common.table.getColumn
import com.jetbrains.bigdatatools.common.table.hasColumn
import com.jetbrains.bigdatatools.common.table.models.DataFrameColumnModel
import com.jetbrains.bigdatatools.common.table.models.DataFrameTableModel
import com.jetbrains.bigdatatools.common.ui.SimpleDumbAwareAction
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.invokeLater
import icons.BigdatatoolsVisualisationIcons
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.StringJoiner
import javax.swing.AbstractAction
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.KeyStroke
import javax.swing.SortOrder
import javax.swing.event.ChangeEvent
import javax.swing.event.ListSelectionEvent
import javax.swing.event.TableColumnModelEvent
import javax.swing.event.TableColumnModelListener
import kotlin.io.path.name
import kotlin.math.max
import kotlin.math.min

/**
 * The dataFrame is the source for column names and hidden-column bookkeeping, and inlay supplies
 * the notebook file and cell used to name the tab opened by the open action.
 */
class InlayTablePage(private var dataFrame: DataFrame, private val inlay: NotebookInlayComponent) : InlayPage() {
  /**
   * Starts at -1 and nothing in this class assigns it, so any real index must be set from outside.
   */
  override var indexInResults: Int = -1
  override val title: String
    get() = VisMessagesBundle.message("page.title.table")

  override val contentType: InlayPageContentType
    get() = InlayPageContentType.TABLE
  /**
   * Created once; setDataFrame swaps its models, but the renderer, header font, select-all binding
   * and column-model listener set in init stay in place.
   */
  private val table: MaterialTable = MaterialTable()

  /**
   * The table field is declared above, so it already exists when the JPanel constructor calls
   * updateUI; a later Look and Feel change re-applies the editor background through the same
   * override.
   */
  override val component = object : JPanel(BorderLayout()) {
    init {
      isOpaque = false
    }

    override  fun updateUI() {
      super.updateUI()
      updateTableBackground()
    }
  }
  /**
   * Null means the feature is off, and the toggle actions report their state only from this null
   * check.
   */
  private var filterHeader: TableFilterHeader? = null
  private var paginator: TablePaginator? = null

  var isDefault: Boolean = true

  private val listeners = mutableListOf<SettingsChangeListener>()
  private val tabChangeListeners = mutableListOf<TabChangeListener>()

  fun addChangeListener(listener: SettingsChangeListener){
    listeners.add(listener)
  }
  fun removeChangeListener(listener: SettingsChangeListener){
    listeners.remove(listener)
  }

  /**
   * Called only by the toggle actions, so applySettings and the column dialog change the table
   * without notifying listeners.
   */
  private fun fireChangeEvent(){
    listeners.forEach { it.stateChanged() }
  }

  fun addTabChangeListener(listener: TabChangeListener){
    tabChangeListeners.add(listener)
  }

  fun removeTabChangeListener(listener: TabChangeListener){
    tabChangeListeners.remove(listener)
  }
  fun tabChanged(name: String){
    tabChangeListeners.forEach { it.tabChanged(name) }
  }

  /**
   * The names come from table.model rather than the column model, so columns hidden from view are
   * still listed; with columns a and b and 3 rows this gives "Table, rows: 3, columns: a, b".
   */
  override val collapsedDescription: String
    get() {
      if (table.model.columnCount == 0) return "Empty table"
      val joiner = StringJoiner(", ")
      (0 until table.model.columnCount).forEach { joiner.add(table.model.getColumnName(it)) }

      return "Table, rows: ${table.model.rowCount}, columns: $joiner"
    }


  /**
   * First is the column count, second the row count, both taken from the data model.
   */
  val tableDimensions: Pair<Int, Int>
    get() = table.model.columnCount to table.model.rowCount

  /**
   * The column-model listener is added after setDataFrame, so it only fits widths for later
   * additions (toggles, dialog, applySettings); the first fit is the one deferred inside
   * setDataFrame.
   */
  init {
    table.putClientProperty("AuxEditorComponent", true)
    table.tableHeader.border = BorderFactory.createEmptyBorder()
    table.tableHeader.font = table.tableHeader.font.deriveFont(Font.BOLD)
    table.isOpaque = false
    table.setOneAndHalfRowHeight(true)

    val scrollPane = MaterialJBScrollPane(table).apply {
      isOpaque = false
      viewport.isOpaque = false
      border = BorderFactory.createEmptyBorder()
      setViewportBorder(BorderFactory.createEmptyBorder())
      verticalScrollBar.isOpaque = false
      horizontalScrollBar.isOpaque = false
    }
    component.add(scrollPane, BorderLayout.CENTER)
    // Also applied here because the panel's updateUI ran before the table had its final setup.
    updateTableBackground()
    setupSelectAllAction(table)
    setDataFrame(dataFrame)

    table.columnModel.addColumnModelListener(object : TableColumnModelListener {
      override fun columnAdded(e: TableColumnModelEvent?) {
        MaterialTableUtils.fitColumnsWidth(table)
      }

      override fun columnRemoved(e: TableColumnModelEvent?) {
      }

      override fun columnMoved(e: TableColumnModelEvent?) {
      }

      override fun columnMarginChanged(e: ChangeEvent?) {
      }

      override fun columnSelectionChanged(e: ListSelectionEvent?) {
      }
    })
  }


  /**
   * Only acts when transparentOutput is on; then the table and header take the editor scheme's
   * default background so they blend into the editor.
   */
  private fun updateTableBackground() {
    if (InlaysConfig.getInstance().transparentOutput) {
      table.background = EditorColorsManager.getInstance().globalScheme.defaultBackground
      table.tableHeader.background = EditorColorsManager.getInstance().globalScheme.defaultBackground
    }
  }




  /**
   * Binds the IDE's Select All shortcut to selecting every cell; the keymap is read once here, so
   * a later keymap change does not rebind it.
   */
  private fun setupSelectAllAction(table: JTable) {
    val action = object : AbstractAction(SELECT_ALL_ACTION_NAME) {
      override fun actionPerformed(e: ActionEvent) {
        // JTable rejects a selection interval ending at -1, so an empty table is left alone.
        if (table.rowCount == 0 || table.columnCount == 0) return
        table.setRowSelectionInterval(0, table.rowCount - 1)
        table.setColumnSelectionInterval(0, table.columnCount - 1)
      }
    }
    // Uses the first keyboard shortcut of the active keymap's Select All action and falls back to
    // Ctrl+A when there is none.
    val shortcut = KeymapManager.getInstance().activeKeymap.getShortcuts(IdeActions.ACTION_SELECT_ALL)
      .filterIsInstance<KeyboardShortcut>().firstOrNull()

    table.actionMap.put(SELECT_ALL_ACTION_NAME, action)
    table.getInputMap(JComponent.WHEN_FOCUSED).put(shortcut?.firstKeyStroke ?: KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), SELECT_ALL_ACTION_NAME)
  }

  /**
   * The column model is set before the table model so the table takes the DataFrame's columns
   * instead of building default ones, and the sorters are attached only after the new model is in
   * place.
   */
  private fun setDataFrame(dataFrame: DataFrame) {
    table.columnModel = DataFrameColumnModel(dataFrame)
    table.model = DataFrameTableModel(dataFrame)
    MaterialTableUtils.setupSorters(table)
    // Deferred so widths are measured after the new models have been laid out.
    invokeLater {
      MaterialTableUtils.fitColumnsWidth(table)
    }

    // The height is the content height clamped between chartHeight and defaultHeight, where the
    // content is the table height plus the header, or plus 85 scaled pixels when there are no
    // rows; with chartHeight 200 and defaultHeight 400, content of 150 gives 200 and content of
    // 900 gives 400.
    component.preferredSize = Dimension(
      table.preferredSize.width,
      max(
        InlayDimensions.chartHeight,
        min(
          InlayDimensions.defaultHeight,
          table.preferredSize.height + (if (table.rowCount == 0) JBUIScale.scale(85) else table.tableHeader.preferredSize.height)
        )
      )
    )
  }


  private fun addTableFilterHeader() {
    this.filterHeader = TableFilterHeader(table)
  }

  /**
   * The header is detached from the table before the reference is dropped, so it does not stay
   * attached with nothing left to turn it off.
   */
  private fun removeTableFilterHeader() {
    this.filterHeader?.table = null
    this.filterHeader = null
  }

  /**
   * The paginator is attached to the table through its table property and kept so getSettings can
   * read its page and page size.
   */
  private fun addTablePaginator() {
      val tablePaginator = TablePaginator()
      tablePaginator.table = table
      paginator = tablePaginator
  }

  private fun removeTablePaginator() {
    this.paginator?.table = null
    this.paginator = null
  }

  /**
   * Lists visible columns in view order with their sort direction, then appends each DataFrame
   * column missing from the view as hidden; for data a, b, c shown as c, a with c sorted
   * descending the result is c (visible, DESC), a (visible), b (hidden).
   */
  private fun getColumnsSettings(): List<TableColumnSettings> {
    val sortKeys = table.rowSorter.sortKeys
    val columnsSettings = mutableListOf<TableColumnSettings>()
    for (column in table.columnModel.columns) {
      val modelIndex = column.modelIndex
      // Sort keys use model indexes, so the lookup goes through modelIndex and not the view
      // position.
      val sortKey = sortKeys.firstOrNull { it.column == modelIndex }
      // UNSORTED keys count as no sorting; every sorted column gets priority 1.
      val sorting = if (sortKey == null || sortKey.sortOrder == SortOrder.UNSORTED) null
      else if (sortKey.sortOrder == SortOrder.ASCENDING) TableColumnSortingDirection.ASC else TableColumnSortingDirection.DESC

      columnsSettings.add(
        TableColumnSettings(column.headerValue.toString(), true, if (sorting == null) null else TableColumnSortingSettings(1, sorting))
      )
    }
    for (column in dataFrame.columns) {
      val columnSettings = columnsSettings.firstOrNull { it.name == column.name }
      if (columnSettings == null) columnsSettings.add(TableColumnSettings(column.name, false, null))
    }
    return columnsSettings
  }

  /**
   * Without a paginator the page defaults to 1 with size 250, and the filter and pagination flags
   * come from whether those fields are set.
   */
  fun getSettings(): TableSettings = TableSettings(getColumnsSettings(), paginator?.let {
    TablePaginationSettings(it.currentPage, it.pageSize)
  } ?: TablePaginationSettings(1, 250), filterHeader != null, paginator != null, false)

  /**
   * Filter and paginator are set before the columns are rebuilt, and no change event is fired, so
   * loading saved settings does not notify listeners.
   */
  fun applySettings(settings: TableSettings) {
    if (settings.showPagination) this.addTablePaginator() else removeTablePaginator()
    if (settings.useFilter) addTableFilterHeader() else removeTableFilterHeader()
    applyColumnVisibilitySettings(settings.columns)
  }

  /**
   * Empties the column model, adds the visible columns named in the settings in their saved order,
   * skipping names absent from the DataFrame, then appends DataFrame columns the settings never
   * mention; for data a, b, c and settings [c visible, a hidden] the view becomes c, b.
   */
  private fun applyColumnVisibilitySettings(columns: List<TableColumnSettings>) {
    // The cast relies on setDataFrame having installed a DataFrameColumnModel.
    val columnModel = table.columnModel as DataFrameColumnModel
    while (columnModel.columnCount != 0) {
      columnModel.removeColumn(columnModel.getColumn(0))
    }
    val dataColumns = dataFrame.columns.mapIndexed { index, column -> index to column }
    for (column in columns) {
      if (!column.visible) continue
      val dataColumnIndexed = dataColumns.firstOrNull { it.second.name == column.name } ?: continue
      // The model index is the column's position in the DataFrame, so cell values still come from
      // the right data column whatever the view order.
      columnModel.addColumn(dataColumnIndexed.first, dataColumnIndexed.second.name)
    }
    for (columnIndexed in dataColumns) {
      val column = columns.firstOrNull { it.name == columnIndexed.second.name }
      if (column != null) continue
      columnModel.addColumn(columnIndexed.first, columnIndexed.second.name)
    }

  }

  /**
   * Builds the toolbar actions for this page: the columns menu, export, filter and pagination
   * toggles, DDL and open-in-editor.
   */
  override fun createActions(): List<AnAction> =
    listOf(
      object : DefaultActionGroup() {
        init {
          templatePresentation.text = MessagesBundle.message("show.hide.columns")
          templatePresentation.icon = RfsIcons.SHOW_COLUMNS
          isPopup = true

          // Seeds the dialog with the current visibility, treating columns with no settings entry
          // as visible, and passes the live column model to the dialog.
          add(SimpleDumbAwareAction(VisMessagesBundle.message("columns.visibility.action"), AllIcons.General.Settings) {
            val dataColumnsIndexed = dataFrame.columns.mapIndexed { index1, column -> index1 to column }

            val columnSettings = getColumnsSettings()

            val columns = dataColumnsIndexed.map {
              val name = it.second.name
              val index = it.first
              val settings = columnSettings.firstOrNull { s -> s.name == it.second.name }
              val visible = settings?.visible ?: true

              ColumnsVisibilityDialog.ColumnVisibility(name, index, visible)
            }
            val columnModel = table.columnModel as DataFrameColumnModel

            val dialog = ColumnsVisibilityDialog(columnModel, columns)
            dialog.show()
          })
          add(Separator.create())

          // The per-column toggles are built once from the DataFrame's columns; each captures its
          // index i so that re-showing a column restores its original model index.
          dataFrame.columns.forEachIndexed { i, column ->
            add(object : DumbAwareToggleAction(column.name, MessagesBundle.message("show.hide.column"), null) {
              // Matches by column name, so the toggle reflects changes made by the dialog or
              // applySettings as well.
              override fun isSelected(e: AnActionEvent) = table.columnModel.hasColumn(column.name)

              override fun getActionUpdateThread() = ActionUpdateThread.BGT
              override fun setSelected(e: AnActionEvent, state: Boolean) {
                if (state)
                  (table.columnModel as DataFrameColumnModel).addColumn(i, column.name)
                else
                  table.columnModel.removeColumn(table.columnModel.getColumn(column.name))
                fireChangeEvent()
              }
            })
          }
        }

        override fun isDumbAware() = true
      },
      SimpleDumbAwareAction(
        VisMessagesBundle.message("table.action.export"),
        VisMessagesBundle.message("table.action.export.hint"),
        AllIcons.Actions.MenuSaveall
      ) {
        // Exports only when the event carries a project, because the save dialog and the settings
        // path need one.
        it.project?.let { project -> saveAsCsv(project) }
      },
      object : DumbAwareToggleAction(
        VisMessagesBundle.message("table.action.filter"),
        VisMessagesBundle.message("table.action.filter.hint"),
        AllIcons.Actions.Find
      ) {

        // The toggle's state comes straight from the field, so it stays in sync with
        // applySettings.
        override fun isSelected(e: AnActionEvent): Boolean = filterHeader != null

        override fun getActionUpdateThread() = ActionUpdateThread.BGT

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          if (state) addTableFilterHeader()
          else removeTableFilterHeader()
          fireChangeEvent()
        }
      }, object : DumbAwareToggleAction(
        VisMessagesBundle.message("table.action.pagination"),
        VisMessagesBundle.message("table.action.pagination.hint"),
        BigdatatoolsVisualisationIcons.Table.Pagination
      ) {

        // Same rule as the filter toggle: selected exactly when a paginator is attached.
        override fun isSelected(e: AnActionEvent): Boolean = paginator != null

        override fun getActionUpdateThread() = ActionUpdateThread.BGT

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          if (state) addTablePaginator()
          else removeTablePaginator()
          fireChangeEvent()
        }
      }, SimpleDumbAwareAction(VisMessagesBundle.message("table.action.ddl"), RfsIcons.TABLE_DDL) {
        it.project?.let { project -> DDLDialog(project, dataFrame).show() }
      },
      SimpleDumbAwareAction(VisMessagesBundle.message("table.action.open"), AllIcons.Actions.MenuOpen) {
        // Uses the cell title only when it is shown and not blank, otherwise "cell" plus the
        // cell's index; an untitled cell 3 in sales.zpln opens as "sales.cell 3".
        val title = if (inlay.cell.titleVisible && !inlay.cell.title.isNullOrBlank()) inlay.cell.title else "cell ${inlay.cell.indexInNote}"
        val virtualFile = LightVirtualFile(inlay.editor.virtualFile.name.removeSuffix(".zpln") + "." + title)
        // The DataFrame rides on the in-memory file as user data, so the editor that opens it gets
        // the data without a file on disk.
        virtualFile.putUserData(DataFrameKeys.DATA_FRAME, dataFrame)
        it.project?.let { project -> FileEditorManager.getInstance(project).openFile(virtualFile, true) }
      }
    )

  /**
   * Writes a header line and then one line per row, joined with "\r" and with no line break after
   * the last row; for columns a, b, rows (1,2),(3,4) and ";" the output is "a;b\r1;2\r3;4".
   */
  private fun saveTable(out: OutputStreamWriter, cellBreak: String, selectedRows: IntArray?, selectedColumns: IntArray?) {
    // Null arrays mean the whole table; indexes are view indexes, so the export follows the
    // current sort order and only the visible columns.
    val selectedCols = selectedColumns?.size ?: table.columnCount

    val selectedRowCount = selectedRows?.size ?: table.rowCount
    for (i in 0 until selectedCols) {
      out.write(ClipboardUtils.escape(if (selectedColumns == null)
        table.getColumnName(i)
      else
        table.getColumnName(selectedColumns[i])))
      if (i < selectedCols - 1) out.append(cellBreak)
    }
    out.append("\r")
    for (i in 0 until selectedRowCount) {
      for (j in 0 until selectedCols) {
        val value = table.getValueAt(if (selectedRows == null) i else selectedRows[i],
                                     if (selectedColumns == null) j else selectedColumns[j])
        // The Int and Long minimum values are written as the text null instead of being escaped as
        // numbers.
        if (value == Int.MIN_VALUE || value == Long.MIN_VALUE || value == Double.NaN) out.write("null") else out.write(ClipboardUtils.escape(value))
        if (j < selectedCols - 1) out.write(cellBreak)
      }
      if (i < selectedRowCount - 1) out.append("\r")
    }
  }

  /**
   * Opens a save dialog at the last export location, remembers the chosen path, then writes the
   * table or the current selection.
   */
  private fun saveAsCsv(project: Project) {
    val descriptor = with(VisMessagesBundle) { FileSaverDescriptor(message("table.exportAs.text"), message("table.exportAs.hint"), "csv", "tsv") }
    val save = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project)
    val exportPath = InlaysSettings.instance.getTableExportPath(project)
    val fileWrapper = save.save(exportPath.parent, exportPath.name) ?: return
    // The path is stored before writing, so it is remembered even when the write fails.
    InlaysSettings.instance.setTableExportPath(fileWrapper.file.path)
    ApplicationManager.getApplication().runWriteAction {
      var out: OutputStreamWriter? = null
      try {
        out = OutputStreamWriter(FileOutputStream(fileWrapper.file), StandardCharsets.UTF_8)
        // The comparison is case-sensitive: only a lowercase csv extension gets ";", and any other
        // extension gets a tab.
        val cellBreak = if (fileWrapper.file.extension == "csv") ";" else "\t"
        // A selection is exported only when both rows and columns are selected, as the grid of
        // selected rows crossed with selected columns.
        if (table.selectedColumnCount != 0 && table.selectedRowCount != 0) {
          saveTable(out, cellBreak, table.selectedRows, table.selectedColumns)
        }
        else saveTable(out, cellBreak, null, null)
        out.close()
      }
      catch (e: IOException) {
        // Deferred so the error dialog opens after the write action has finished.
        invokeLater{ Messages.showErrorDialog(project, e.message, VisMessagesBundle.message("table.exportFailed"))}
      }
      finally {
        try {
          out?.close()
        } catch (e: IOException){

        }
      }
    }
  }

  companion object {
    /**
     * The same key links the action map entry to the input map binding.
     */
    private const val SELECT_ALL_ACTION_NAME = "TABLE_SELECT_ALL"
  }
}
