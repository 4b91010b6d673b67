package com.jetbrains.bigdatatools.common.settings

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.bigdatatools.common.table.MaterialTableUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.event.MouseEvent
import javax.swing.JCheckBoxMenuItem
import javax.swing.JPopupMenu

/**
 * The names of the visible columns of a table; the list is the settings' own (stored) list and is changed in place.
 */
class ColumnVisibilitySettings(private val columns: MutableList<String>) {
  /**
   * Called with the column and its new visibility.
   */
  val onColumnVisibilityChanged = ColumnVisibilityEvent()

  val visibleColumns: List<String>
    get() = columns.toList()

  fun isVisible(column: String): Boolean = column in columns

  fun setVisible(column: String, visible: Boolean) {
    if (visible == isVisible(column)) return
    if (visible) columns.add(column) else columns.remove(column)
    onColumnVisibilityChanged.fire(column, visible)
  }

  class ColumnVisibilityEvent {
    @Volatile
    internal var listeners: List<(String, Boolean) -> Unit> = listOf()

    internal fun fire(column: String, visible: Boolean) = listeners.forEach { it(column, visible) }
  }

  companion object {
    /**
     * A toolbar action whose popup turns each of the columns on and off.
     */
    fun createAction(allColumns: List<String>, settings: ColumnVisibilitySettings): AnAction =
      object : DumbAwareAction(MessagesBundle.message("table.columns.visibility"), null, AllIcons.General.Settings) {
        override fun actionPerformed(e: AnActionEvent) {
          val popup = JPopupMenu()
          allColumns.forEach { column ->
            popup.add(JCheckBoxMenuItem(MaterialTableUtils.camelCaseToReadableString(column), settings.isVisible(column)).apply {
              addActionListener { settings.setVisible(column, isSelected) }
            })
          }
          val mouse = e.inputEvent as? MouseEvent
          val component = mouse?.component ?: return
          popup.show(component, mouse.x, mouse.y)
        }
      }
  }
}

/**
 * Adds a listener; callers reach the event through settings that may be absent (`settings?.onColumnVisibilityChanged += ...`).
 */
operator fun ColumnVisibilitySettings.ColumnVisibilityEvent?.plusAssign(listener: (String, Boolean) -> Unit) {
  if (this != null) listeners = listeners + listener
}

operator fun ColumnVisibilitySettings.ColumnVisibilityEvent?.minusAssign(listener: (String, Boolean) -> Unit) {
  if (this != null) listeners = listeners - listener
}
