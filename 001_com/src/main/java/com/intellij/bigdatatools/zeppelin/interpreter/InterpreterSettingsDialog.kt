/*
 * Loads a server's interpreter settings on a pooled thread and fills a read-only three-column
 * table on the event thread. The settings list and the table rows share one order, so a selected
 * row index picks its setting. The restart button restarts the selected setting off the event
 * thread and reloads the table only when the restart succeeds. A failed load or restart shows its
 * message in the status label.
 */
package com.intellij.bigdatatools.zeppelin.interpreter

import com.intellij.bigdatatools.zeppelin.components.service.ZeppelinInterpreterSettingsManager
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.table.DefaultTableModel

/**
 * The interpreter settings of a server (name, group, status), read when the dialog opens; the selected one can be restarted.
 */
class InterpreterSettingsDialog(private val manager: ZeppelinInterpreterSettingsManager) : DialogWrapper(manager.project, true) {
  /**
   * Kept in the same order as the table's rows and replaced only on the event thread by reload, so
   * a row index is also an index here.
   */
  private var settings: List<InterpreterSettings> = emptyList()

  val tableModel = object : DefaultTableModel(arrayOf(ZepMessagesBundle.message("interpreter.settings.column.name"),
                                                      ZepMessagesBundle.message("interpreter.settings.column.group"),
                                                      ZepMessagesBundle.message("interpreter.settings.column.status")), 0) {
    override fun isCellEditable(row: Int, column: Int): Boolean = false
  }

  private val table = JBTable(tableModel)
  private val statusLabel = JLabel(ZepMessagesBundle.message("interpreter.settings.loading"))

  init {
    title = ZepMessagesBundle.message("interpreter.settings.title", manager.driver.presentableName)
    // DialogWrapper.init builds the dialog through createCenterPanel; table and statusLabel are
    // declared above, so they already exist when it runs.
    init()
    reload()
  }

  private fun reload() {
    executeOnPooledThread {
      val result = runCatching { manager.loadSettings() }
      invokeLater {
        result.onSuccess { loaded ->
          settings = loaded
          // Clearing the rows first keeps a reload after a restart from adding a second copy of
          // every setting.
          tableModel.rowCount = 0
          loaded.forEach { tableModel.addRow(arrayOf(it.name, it.group, it.status ?: "")) }
          // An empty text clears the loading or restarting message once the rows are shown.
          statusLabel.text = ""
        }.onFailure { statusLabel.text = it.message ?: it.toString() }
      }
    }
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply {
    add(JBScrollPane(table), BorderLayout.CENTER)
    add(JPanel(FlowLayout(FlowLayout.LEFT)).apply {
      add(JButton(ZepMessagesBundle.message("interpreter.settings.restart")).apply {
        addActionListener {
          // With no row selected, selectedRow is -1, for which getOrNull gives null, so the click
          // does nothing.
          val setting = settings.getOrNull(table.selectedRow) ?: return@addActionListener
          statusLabel.text = ZepMessagesBundle.message("interpreter.settings.restarting", setting.name)
          executeOnPooledThread {
            val result = runCatching { manager.restart(setting) }
            invokeLater { result.onFailure { statusLabel.text = it.message ?: it.toString() } }
            // A failed restart keeps the old rows and the error message; only a success reads the
            // settings again, so the status column shows their new state.
            if (result.isSuccess) reload()
          }
        }
      })
      add(statusLabel)
    }, BorderLayout.SOUTH)
  }

  companion object {
    fun showDialog(manager: ZeppelinInterpreterSettingsManager) {
      InterpreterSettingsDialog(manager).show()
    }
  }
}
