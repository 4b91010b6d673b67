/*
 * Edits a job's email alerts as a table of recipients with one checkbox per event, plus a flag for
 * skipped runs, and turns the edits back into JobEmailNotifications. createAlertsTable merges the
 * three default recipient lists into one row per address. The column classes then write cell edits
 * straight into the mutable AlertRow objects. Each read of value splits the current rows back into
 * the start, success and failure lists. When read, component adds the title, the decorated table
 * and the checkbox to the shared block.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.job.configuration.components

import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.components.CheckBox
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.jetbrains.bigdatatools.common.ui.MigBlock
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.ui.TableUiUtils
import com.jetbrains.bigdatatools.databricks.model.JobEmailNotifications
import com.jetbrains.bigdatatools.databricks.ui.common.UiComponent
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import javax.swing.table.TableCellRenderer
import org.jetbrains.annotations.Nls

/**
 * Edits alert recipients as a table. The table and the skipped-runs checkbox start from
 * defaultValue.
 */
class EmailNotificationsComponent(panel: MigPanel, defaultValue: JobEmailNotifications?) : UiComponent {
  private data class AlertRow(var email: String = "",
                              var start: Boolean = false,
                              var success: Boolean = false,
                              var failure: Boolean = false)

  /**
   * With no defaultValue the box starts clear.
   */
  private val noAlertForSkippedRunsField = CheckBox(DbMessagesBundle.message("job.configuration.alert.notify.skipped")).apply {
    isSelected = defaultValue?.noAlertForSkippedRuns ?: false
  }

  private val alertsTable: TableView<AlertRow> = createAlertsTable(defaultValue)

  private val block = MigBlock(panel)

  override val component: MigBlock get() {
    block.title(DbMessagesBundle.message("job.configuration.alerts.title"))

    // The lambda makes a blank AlertRow for the decorator to add. Such a row is ignored by value
    // until an email is typed into it.
    block.block(TableUiUtils.decorateListTable(alertsTable) { AlertRow() })
    block.block(noAlertForSkippedRunsField)

    return block
  }

  /**
   * Rows with a blank email are dropped. If none remain and the skipped-runs checkbox is clear, the
   * result is null. Emails are trimmed. For example, rows (" a@x ", start, failure) and
   * ("", success) give on_start [a@x], on_success [] and on_failure [a@x].
   */
  override val value: JobEmailNotifications? get() {
    val value = alertsTable.listTableModel.items
                  .filter { it.email.isNotBlank() }
                  .takeIf { it.isNotEmpty() || noAlertForSkippedRunsField.isSelected }
                  ?.let {
                    // Trimming happens only here, and rows are not merged, so two rows for the
                    // same address put it twice in a list.
                    val on_start = it.filter { it.start }
                      .map { it.email.trim() }

                    val on_success = it.filter { it.success }
                      .map { it.email.trim() }

                    val on_failure = it.filter { it.failure }
                      .map { it.email.trim() }

                    JobEmailNotifications(on_start,
                                          on_success,
                                          on_failure,
                                          noAlertForSkippedRunsField.isSelected)
                  } ?: return null
    return value
  }

  override fun setIsVisible(isVisible: Boolean) {
    block.isVisible = isVisible
  }

  private fun createAlertsTable(defaultValue: JobEmailNotifications?): TableView<AlertRow> {
    // The array order (email, start, failure, success) sets the visible column order, not the
    // order of AlertRow's fields.
    val columnInfo = arrayOf<ColumnInfo<AlertRow, *>>(EmailColumn(), StartColumn(), FailureColumn(), SuccessColumn())
    // One row per recipient, flagged for each event that lists it.
    val rows = defaultValue?.run {
      (onStart + onSuccess + onFailure).distinct().map { AlertRow(it, it in onStart, it in onSuccess, it in onFailure) }
    }.orEmpty()
    return TableView<AlertRow>(ListTableModel(columnInfo, ArrayList(rows), -1)).apply {
      // This text is shown while the table has no rows.
      this.emptyText.text = DbMessagesBundle.message("job.configuration.alerts.no.selected")
    }
  }

  private class EmailColumn : ColumnInfo<AlertRow, String>(DbMessagesBundle.message("job.configuration.alerts.email")) {
    override fun valueOf(item: AlertRow) = item.email
    override fun setValue(item: AlertRow, value: String) {
      item.email = value
    }

    override fun isCellEditable(item: AlertRow?) = true
  }

  private class StartColumn : BooleanColumn(DbMessagesBundle.message("job.configuration.alerts.start")) {
    override fun valueOf(item: AlertRow) = item.start
    override fun setValue(item: AlertRow, value: Boolean) {
      item.start = value
    }
  }

  private class FailureColumn : BooleanColumn(DbMessagesBundle.message("job.configuration.alerts.failure")) {
    override fun valueOf(item: AlertRow) = item.failure
    override fun setValue(item: AlertRow, value: Boolean) {
      item.failure = value
    }
  }

  private class SuccessColumn : BooleanColumn(DbMessagesBundle.message("job.configuration.alerts.success")) {
    override fun valueOf(item: AlertRow) = item.success
    override fun setValue(item: AlertRow, value: Boolean) {
      item.success = value
    }
  }

  /**
   * The three flag columns share this editable checkbox renderer and editor. A new instance is
   * created on each call.
   */
  private abstract class BooleanColumn(@Nls title: String) : ColumnInfo<AlertRow, Boolean>(title) {
    override fun isCellEditable(item: AlertRow?) = true
    override fun getRenderer(item: AlertRow?): TableCellRenderer? = BooleanTableCellRenderer()
    override fun getEditor(item: AlertRow) = BooleanTableCellEditor()
  }
}
