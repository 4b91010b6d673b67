/*
 * A JBTable without grid lines whose cell colors come from selectCellColors, with a row-height
 * toggle and a copy action. getData hands the table itself out as copy provider, and performCopy
 * writes the selected view rows and columns through ClipboardUtils. Colors blend selection and
 * background by averaging channels, with a fainter tint for the hovered row.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.ide.CopyProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.common.table.renderers.MaterialTableCellRenderer
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.UIManager
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.table.TableColumnModel
import javax.swing.table.TableModel

open class MaterialTable : JBTable, Disposable, CopyProvider, DataProvider {
  constructor() : super()

  constructor(model: TableModel, columnModel: TableColumnModel) : super(model, columnModel)

  /**
   * View row to tint as hovered; -1 matches no row.
   */
  var rollOverRowIndex: Int = -1

  /**
   * Captured at construction, so the toggle works from the original height: 20 becomes 30, and
   * calling with true again still gives 30.
   */
  private val baseRowHeight: Int = rowHeight

  init {
    setShowGrid(false)
    intercellSpacing = Dimension(0, 0)
    setDefaultRenderer(Any::class.java, MaterialTableCellRenderer())
  }

  fun setOneAndHalfRowHeight(value: Boolean) {
    rowHeight = if (value) baseRowHeight * 3 / 2 else baseRowHeight
  }

  /**
   * Half way between the selection and normal backgrounds.
   */
  open fun getSelectionRowBackground(): Color = mix(selectionBackground, background)

  open fun getSelectionRowForeground(): Color = foreground

  /**
   * Returns the foreground and background of a cell.
   */
  open fun selectCellColors(isRowSelected: Boolean,
                            isColumnSelected: Boolean,
                            isFocusOwner: Boolean,
                            row: Int,
                            column: Int): Pair<Color, Color> {
    return when {
      // Only the focused table gives a selected cell the full selection background; without focus
      // it takes the row color.
      isRowSelected && isColumnSelected -> Pair(selectionForeground,
                                                if (isFocusOwner) selectionBackground else getSelectionRowBackground())
      isRowSelected -> Pair(getSelectionRowForeground(), getSelectionRowBackground())
      // Blends the selected-row color with the background once more; e.g. red channels 0 and 255
      // give 127, then 191.
      row == rollOverRowIndex -> Pair(foreground, mix(getSelectionRowBackground(), background))
      else -> Pair(foreground, background)
    }
  }

  override fun performCopy(dataContext: DataContext) {
    val sb = StringBuilder()
    ClipboardUtils.appendData(sb, this, selectedRows, selectedColumns)
    ClipboardUtils.setStringContent(sb.toString())
  }

  override fun isCopyEnabled(dataContext: DataContext): Boolean = selectedRowCount > 0 && selectedColumnCount > 0

  override fun isCopyVisible(dataContext: DataContext): Boolean = true

  /**
   * Returning itself for the copy data key routes the IDE copy action to performCopy.
   */
  override fun getData(dataId: String): Any? = if (PlatformDataKeys.COPY_PROVIDER.`is`(dataId)) this else null

  override fun dispose() = Unit

  class SimpleHeaderRenderer : DefaultTableCellRenderer() {
    init {
      horizontalAlignment = SwingConstants.CENTER
    }

    override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean,
                                               row: Int, column: Int): Component {
      // Selection and focus are passed as false so a header cell never shows them; UIManager
      // colors replace the defaults only when defined.
      super.getTableCellRendererComponent(table, value, false, false, row, column)
      UIManager.getColor("TableHeader.background")?.let { background = it }
      UIManager.getColor("TableHeader.foreground")?.let { foreground = it }
      border = BorderFactory.createEmptyBorder(0, 4, 0, 4)
      return this
    }
  }

  companion object {
    /**
     * Integer averaging per channel; the result is opaque, since this Color constructor takes no
     * alpha.
     */
    private fun mix(c1: Color, c2: Color): Color =
      Color((c1.red + c2.red) / 2, (c1.green + c2.green) / 2, (c1.blue + c2.blue) / 2)
  }
}
