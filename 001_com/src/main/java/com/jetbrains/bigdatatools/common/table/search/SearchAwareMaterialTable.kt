/*
 * A material table that paints cells matching the active search with the scheme's search-result
 * background. startSearch() installs a TablesSearchSession as the provider and stopSearch()
 * restores NoSearchAvailable, so highlighting happens only between those two calls. The table also
 * answers the BDI_TABLE data key with itself.
 */
package com.jetbrains.bigdatatools.common.table.search

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.models.DataFrameTableModel
import java.awt.Color
import javax.swing.table.TableColumnModel
import javax.swing.table.TableModel

class SearchAwareMaterialTable(model: TableModel,
                               columnModel: TableColumnModel) : MaterialTable(model, columnModel) {
  private var searchProvider: BdiTableSearchProvider = NoSearchAvailable
  override fun selectCellColors(isRowSelected: Boolean,
                                isColumnSelected: Boolean,
                                isFocusOwner: Boolean,
                                row: Int,
                                column: Int): Pair<Color, Color> {
    return if (searchProvider.isTableSearchInProgress) {
      // View indices are converted to model indices so that sorted or reordered views still read
      // the right cell.
      val rowModel = convertRowIndexToModel(row)
      val columnModel = convertColumnIndexToModel(column)
      val cellIsNull = (model as? DataFrameTableModel)?.dataFrame?.get(columnModel)?.isNull(rowModel)

      // Null cells in a DataFrameTableModel are never highlighted, even if their text would match.
      if (cellIsNull == true) {
        super.selectCellColors(isRowSelected, isColumnSelected, true, row, column)
      }
      else if (!(isRowSelected && isColumnSelected) && searchProvider.cellMatchesSearch(model.getValueAt(rowModel, columnModel)?.toString().orEmpty())) {
        // Keeps the normal foreground and replaces only the background; the Pair holds the
        // foreground first and the background second.
        val elementForegroundColor: Color = super.selectCellColors(isRowSelected, isColumnSelected, isFocusOwner, row, column).first
        val searchResultBackgroundColor: Color =
          EditorColorsManager.getInstance().globalScheme.getAttributes(EditorColors.TEXT_SEARCH_RESULT_ATTRIBUTES).backgroundColor!!
        Pair(elementForegroundColor, searchResultBackgroundColor)
      }
      else {
        super.selectCellColors(isRowSelected, isColumnSelected, true, row, column)
      }
    }
    else {
      super.selectCellColors(isRowSelected, isColumnSelected, true, row, column)
    }
  }

  fun startSearch(session: TablesSearchSession) {
    searchProvider = session
  }

  fun stopSearch() {
    searchProvider = NoSearchAvailable
  }

  override fun getData(dataId: String): Any? = if (BDI_TABLE.`is`(dataId)) this else super.getData(dataId)

  companion object {
    val BDI_TABLE: DataKey<SearchAwareMaterialTable> = DataKey.create("BDI_TABLE")
  }
}
