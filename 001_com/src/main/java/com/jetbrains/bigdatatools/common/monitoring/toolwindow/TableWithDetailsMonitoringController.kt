/*
 * Places a table beside a details panel in a splitter and refreshes the details when the row
 * selection settles. init sets up disposal, the selection listener and both splitter sides, then
 * runs showDetails once for the current selection. Subclasses map model rows to detail ids and
 * save the selected item.
 */
package com.jetbrains.bigdatatools.common.monitoring.toolwindow

import com.intellij.openapi.util.Disposer
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBPanelWithEmptyText
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.DetailsMonitoringController
import javax.swing.event.ListSelectionEvent
import javax.swing.event.ListSelectionListener

abstract class TableWithDetailsMonitoringController<T : RemoteInfo> : AbstractTableController<T>() {

  abstract val detailsController: DetailsMonitoringController

  protected val detailsSplitter = OnePixelSplitter()

  override fun init() {
    super.init()
    Disposer.register(this, detailsController)
    dataTable.selectionModel.addListSelectionListener(selectionListener)

    detailsSplitter.firstComponent = super.component
    detailsSplitter.secondComponent = detailsController.component
    showDetails()
  }

  override val component: OnePixelSplitter
    get() = detailsSplitter

  fun showDetails() {
    // With no row selected, the details side is swapped for a placeholder that shows an
    // empty-state message.
    if (dataTable.selectedRow == -1) {
      detailsSplitter.secondComponent = JBPanelWithEmptyText().withEmptyText(
        MessagesBundle.message("toolwindow.table.with.details.is.empty.text"))
      return
    }
    if (detailsSplitter.secondComponent !is DetailsMonitoringController)
      detailsSplitter.secondComponent = detailsController.component

    // The view row is converted to a model index so that sorting or filtering does not pick the
    // wrong item. A null id leaves the details as they are, but the selection is still saved.
    dataTable.convertRowIndexToModel(dataTable.selectedRow)
      .let { indexToDetailId(it) }?.also {
        detailsController.setDetailsId(it)
      }
    saveSelectedItem()
  }

  abstract fun indexToDetailId(modelIndex: Int): String?

  abstract fun saveSelectedItem()

  private val selectionListener = object : ListSelectionListener {
    override fun valueChanged(event: ListSelectionEvent) {
      // Events sent while the selection is still changing are ignored, so the details load only
      // once per final selection.
      if (event.valueIsAdjusting)
        return

      showDetails()
    }
  }

}
