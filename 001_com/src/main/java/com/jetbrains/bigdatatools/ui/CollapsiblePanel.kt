/*
 * A panel with a toolbar header along the top and an optional body component in the center that
 * can be hidden and shown again. The header holds an optional arrow action, then the title label,
 * then any actions added later through addActions. Clicking the arrow or double-clicking the
 * header flips collapsed. That hides or shows the body, revalidates the layout and notifies the
 * expand listeners. The collapsed state is not stored separately; it is read from the body's
 * visibility.
 */
package com.jetbrains.bigdatatools.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane

class CollapsiblePanel(title: String, collapsible: Boolean = true) : JPanel(BorderLayout()) {
  private val group: DefaultActionGroup = DefaultActionGroup()
  private val toolbar: ActionToolbar = ActionManager.getInstance().createActionToolbar(ActionPlaces.UNKNOWN, group, true)

  val titleLabel = JLabel(title).apply {
    // The minimum width is 140 pixels, scaled for screen density, and the height is kept.
    // Preferred size then copies it, so the label stays this wide however long the title is.
    minimumSize = Dimension(JBUI.scale(140), minimumSize.height)
    preferredSize = minimumSize
  }

  var component: JComponent? = null
    set(value) {
      field = value
      value?.let {
        val toolbarComp = toolbar.component
        // The body takes the toolbar's current preferred width but keeps its own preferred height.
        // It is then placed in the center slot below the header.
        it.preferredSize = Dimension(toolbarComp.preferredSize.width, it.preferredSize.height)
        add(it, BorderLayout.CENTER)
      }
    }

  private val expandListeners = mutableListOf<ExpandListener>()

  init {
    if (collapsible) {
      group.add(object : DumbAwareAction(null, null, AllIcons.General.ArrowDown) {
        override fun update(e: AnActionEvent) {
          // The icon is recomputed on each toolbar update, so it shows a right arrow while
          // collapsed and a down arrow while expanded.
          e.presentation.icon = if (collapsed) AllIcons.General.ArrowRight else AllIcons.General.ArrowDown
        }

        override fun actionPerformed(e: AnActionEvent) {
          collapsed = !collapsed
        }
      })
    }

    group.add(CustomComponentActionImpl(titleLabel))

    addToolbar()
  }

  private fun addToolbar() {
    val toolbarComponent = toolbar.component
    // Double click on the header toggles the collapsed state
    toolbarComponent.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2)
          collapsed = !collapsed
      }
    })
    add(toolbarComponent, BorderLayout.PAGE_START)

    component?.preferredSize = Dimension(toolbarComponent.preferredSize.width, 0)
  }

  fun addActions(vararg actions: AnAction) {
    actions.forEach { group.add(it) }
  }

  /**
   * With no body set, the getter reports false, and the setter does nothing.
   */
  var collapsed: Boolean
    get() = !(component?.isVisible ?: true)
    set(value) {
      component?.let {
        val newValue = !value
        // Work is done only when visibility really changes, so setting the same value twice
        // neither revalidates nor notifies listeners again.
        if (it.isVisible != newValue) {
          it.isVisible = newValue
          if (it.isVisible && it is JScrollPane) {
            // When a scroll pane is shown again, its viewport's preferred size is reset to that of
            // its first view child. This lets the pane size itself to the content as it is now.
            it.viewport.preferredSize = it.viewport.components[0].preferredSize
          }
          revalidate()
          // Each listener gets true when the body has just been shown and false when it has just
          // been hidden.
          expandListeners.forEach { l -> l.expand(it.isVisible) }
        }
      }
    }

  fun addExpandListener(listener: ExpandListener) = expandListeners.add(listener)
  fun removeExpandListener(listener: ExpandListener) = expandListeners.remove(listener)
}
