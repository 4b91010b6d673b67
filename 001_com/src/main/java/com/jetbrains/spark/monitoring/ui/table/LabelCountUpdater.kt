/*
 * Keeps a label's text in step with a MaterialTable's row count. installOn builds the updater,
 * which adds itself as a model listener and sets the label at once. It then registers the updater
 * with Disposer under the table, so the listener is removed when the table is disposed.
 */
package com.jetbrains.spark.monitoring.ui.table

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.table.MaterialTable
import org.jetbrains.annotations.Nls
import javax.swing.JLabel
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener

class LabelCountUpdater private constructor(
  private val table: MaterialTable,
  @Nls private val text: String,
  private val label: JLabel,
) : TableModelListener, Disposable {
  init {
    table.model.addTableModelListener(this)
    modelChanged()
  }

  override fun tableChanged(e: TableModelEvent?) = modelChanged()

  private fun modelChanged() {
    // With text "Jobs", a table showing 3 rows gives "Jobs (3)", while an empty model leaves plain
    // "Jobs" with no "(0)".
    label.text = if (table.model.rowCount == 0) text else "$text (${table.rowCount})"
  }

  override fun dispose() {
    table.model.removeTableModelListener(this)
  }

  companion object {
    fun installOn(table: MaterialTable, @Nls text: String, label: JLabel) {
      LabelCountUpdater(table, text, label).also { Disposer.register(table, it) }
    }
  }
}
