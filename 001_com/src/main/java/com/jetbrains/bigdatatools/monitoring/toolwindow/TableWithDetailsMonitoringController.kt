/*
 * Pairs the inherited table with a details panel in a splitter. When the table selection settles,
 * the selected row's id is pushed to the details controller, and then the subclass records the
 * selection. Subclasses map model row indices to ids.
 */
package com.jetbrains.bigdatatools.monitoring.toolwindow

import com.intellij.openapi.util.Disposer
import com.intellij.ui.OnePixelSplitter
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo
import javax.swing.event.ListSelectionListener

abstract class TableWithDetailsMonitoringController<T : RemoteInfo> : AbstractTableController<T>() {
  private val detailsSplitter = OnePixelSplitter()

  abstract val detailsController: DetailsMonitoringController

  /**
   * Events fired while the selection is still changing are skipped, so the details load once per
   * settled selection.
   */
  private val selectionListener: ListSelectionListener = ListSelectionListener {
    if (it.valueIsAdjusting)
      return@ListSelectionListener
    showDetails()
  }

  /**
   * super.init must run first, because the listener and the splitter use the dataTable and
   * decoratedTableComponent it creates.
   */
  override fun init() {
    super.init()
    Disposer.register(this, detailsController)
    dataTable.selectionModel.addListSelectionListener(selectionListener)

    detailsSplitter.firstComponent = decoratedTableComponent
    detailsSplitter.secondComponent = detailsController.component
  }

  override fun dispose() {

  }

  /**
   * Replaces the inherited component, so callers get the splitter with both panes and not the bare
   * table.
   */
  override val component: OnePixelSplitter
    get() = detailsSplitter

  private fun showDetails() {
    // -1 means nothing is selected. Details then keep showing the last id, and nothing is saved.
    if (dataTable.selectedRow == -1)
      return
    // The view row is converted to a model index because sorting can reorder rows. For example,
    // view row 0 may be model row 5 after a sort.
    val selectedId = indexToDetailId(dataTable.convertRowIndexToModel(dataTable.selectedRow))
    detailsController.setDetailsId(selectedId)

    saveSelectedItem()
  }

  abstract fun indexToDetailId(modelIndex: Int): String

  abstract fun saveSelectedItem()
}
