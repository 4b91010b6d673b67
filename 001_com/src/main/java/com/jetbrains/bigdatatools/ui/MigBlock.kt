/*
 * Groups components placed on a shared MigPanel so they can be shown or hidden together. Each row,
 * title or block call records the components it creates and forwards them to the panel. Nested
 * blocks are linked by add(block), and setting isVisible walks the block's own components, then
 * its child blocks, then notifies listeners.
 */
package com.jetbrains.bigdatatools.ui

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.bigdatatools.common.ui.MigPanel
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

class MigBlock(private val panel: MigPanel) : UserDataHolder {
  /**
   * Every component this block handed to the panel, kept so visibility can be toggled on all of
   * them at once.
   */
  private val components = mutableListOf<Component>()
  /**
   * Child blocks linked by add(block); their components stay in their own lists and are reached
   * through them.
   */
  private val blocks = mutableListOf<MigBlock>()

  /**
   * Backing store for the UserDataHolder calls, which are passed to it unchanged.
   */
  private val userData = UserDataHolderBase()

  override fun <T : Any?> getUserData(key: Key<T>): T? = userData.getUserData(key)
  override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
    userData.putUserData(key, value)
  }

  private var parent: MigBlock? = null

  var isVisible: Boolean = true
    set(value) {
      // Skipping an unchanged value keeps listeners from firing twice for the same state.
      if (field == value)
        return
      // A block cannot be shown while its parent is hidden; a block with no parent counts as
      // having a visible one. Hiding is always allowed.
      val parentVisible = parent?.isVisible ?: true
      if (value && !parentVisible)
        return

      // The field is set before the children are visited, so when a parent is shown each child
      // sees it as visible and passes the check above.
      field = value
      components.forEach {
        it.isVisible = value
      }

      blocks.forEach {
        it.isVisible = value
      }

      // Listeners run only after every component and child block has changed.
      visibilityListeners.forEach {
        it.onVisibilityChanged(field)
      }
    }

  private val visibilityListeners = mutableListOf<VisibilityChangeListener>()

  fun addVisibilityListener(listener: VisibilityChangeListener) = visibilityListeners.add(listener)

  fun removeVisibilityListener(listener: VisibilityChangeListener) = visibilityListeners.remove(listener)

  fun title(label: String) {
    // The title is a label followed by a separator that fills the rest of the row width, 10 px
    // from the text.
    val panel = JPanel(GridBagLayout()).apply {
      add(JLabel(label))
      add(JSeparator(), GridBagConstraints().apply {
        insets = Insets(0, 10, 0, 0)
        fill = GridBagConstraints.HORIZONTAL
        gridwidth = GridBagConstraints.REMAINDER
        weightx = 1.0
      })
    }
    components.add(panel)
    this.panel.title(panel)
  }

  fun row(label: String, component: JComponent) = row(JLabel(label), component)

  fun row(label: JComponent, component: JComponent) {
    components.add(label)
    components.add(component)
    panel.row(label, component)
  }

  fun separatorRow() {
    val emptyCell = EmptyCell()
    components.add(emptyCell)
    panel.separatorRow(emptyCell)
  }

  fun shortRow(label: String, component: JComponent) = shortRow(JLabel(label), component)

  fun shortRow(label: JComponent, component: JComponent) {
    components.add(label)
    components.add(component)
    panel.shortRow(label, component)
  }

  fun row(component: JComponent) {
    components.add(component)
    panel.row(component)
  }

  fun block(component: Component) {
    components.add(component)
    panel.block(component)
  }

  /**
   * Only links the child for visibility propagation; nothing is placed on the panel here.
   */
  fun add(block: MigBlock) {
    block.parent = this
    this.blocks.add(block)
  }

  fun add(component: Component): Component {
    components.add(component)
    return panel.add(component)
  }

  fun add(component: Component, constraints: Any) {
    components.add(component)
    panel.add(component, constraints)
  }

  interface VisibilityChangeListener {
    fun onVisibilityChanged(value: Boolean)
  }
}
