/*
 * Builds a grid view over a CSV file's document and returns it as a BdiTable. A CSV hook-up reads
 * the document with the first row as the header. A result panel is set up with editors, renderers,
 * a formatter and appearance settings. The first page is then loaded, and the hook-up's lifetime
 * is tied to the grid's disposal.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.database.csv.CsvFormats
import com.intellij.database.csv.CsvFormatter
import com.intellij.database.datagrid.CsvDocumentDataHookUp
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridHelper
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.extractors.BaseObjectFormatter
import com.intellij.database.run.ui.TableResultPanel
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelperImpl
import com.intellij.database.run.ui.grid.renderers.DefaultBooleanRendererFactory
import com.intellij.database.run.ui.grid.renderers.DefaultNumericRendererFactory
import com.intellij.database.run.ui.grid.renderers.DefaultTextRendererFactory
import com.intellij.database.run.ui.grid.renderers.GridCellRendererFactories
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

object NewBdiTableProvider : BdiTableProvider {
  /**
   * A single CSV format, with the first row used as column names, is shared by every table this
   * provider creates.
   */
  private val CSV_WITH_HEADER = CsvFormatter.setFirstRowIsHeader(CsvFormats.CSV_FORMAT.get(), true)

  override fun createTable(project: Project, virtualFile: VirtualFile): BdiTable {
    // Throws a NullPointerException if the document manager returns no document for the file.
    val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    val hookUp = CsvDocumentDataHookUp(project, CSV_WITH_HEADER, document, null)

    // The lambda receives the new grid and its appearance, and installs helpers, renderer
    // factories, a formatter and display options on them.
    val grid = TableResultPanel(project,
                                hookUp,
                                GridUtil.getGridPopupActions()) { mainGrid: DataGrid, appearance ->
      GridUtil.trySetSettingsProvider(mainGrid, appearance)
      GridCellEditorHelper.set(mainGrid, GridCellEditorHelperImpl())
      GridHelper.set(mainGrid, BdiGridHelper())
      // Renderer factories for boolean, numeric and text values, in that order.
      val rendererFactories = listOf(DefaultBooleanRendererFactory(mainGrid), DefaultNumericRendererFactory(mainGrid),
                                     DefaultTextRendererFactory(mainGrid))
      GridCellRendererFactories.set(mainGrid, GridCellRendererFactories(rendererFactories))
      // Every request for a formatter on this grid gets this one instance.
      val instance = BaseObjectFormatter()
      mainGrid.setObjectFormatterProvider {
        instance
      }

      appearance.setResultViewSetShowHorizontalLines(true)
      appearance.setTransparentRowHeaderBackground(true)
      appearance.setResultViewShowRowNumbers(true)
      appearance.setResultViewAdditionalRowsCount(5)
      // Striping follows the grid's settings, and stays off when the grid has no settings.
      appearance.setResultViewStriped(GridUtil.getSettings(mainGrid)?.isStripedTable ?: false)
    }
    GridUtil.addGridHeaderComponent(grid,
                                    false, "Console.EditorTableResult.Group",
                                    "Console.TableResult.Group.Secondary")
    // The first page is requested only after the panel and its header are built, and the request
    // source points back at this grid.
    hookUp.getLoader().loadFirstPage(GridRequestSource(GridRequestSource.GridRequestPlace { grid }))

    val table = NewBdiTable(grid)
    // Disposing the grid also disposes the hook-up, so callers only need to dispose
    // table.disposable.
    Disposer.register(table.disposable, hookUp)
    return table
  }
}
