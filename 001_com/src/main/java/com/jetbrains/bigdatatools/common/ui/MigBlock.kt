/*
 * Groups components added to a shared MigPanel so they can be shown, hidden or removed together.
 * Each row, title, block or add call records its components in this block's list and then forwards
 * them to the panel for layout. Blocks can be nested through add(MigBlock): the child keeps a
 * parent link, and visibility changes cascade from parent to child blocks and then reach
 * registered listeners. User data is delegated to an internal holder.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.bigdatatools.common.settings.fields.WrappedNamedComponent
import com.jetbrains.bigdatatools.ui.EmptyCell
import org.jetbrains.annotations.Nls
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JLabel

class MigBlock(private val panel: MigPanel) : UserDataHolder {
  /**
   * The components that visibility changes and removeAll act on; every adding method records its
   * components here before handing them to the panel.
   */
  private val components = mutableListOf<Component>()
  private val blocks = mutableListOf<MigBlock>()
  private val userData = UserDataHolderBase()

  /**
   * Set only through add(MigBlock); a block with no parent is treated as having a visible parent.
   */
  private var parent: MigBlock? = null

  /**
   * Showing a block is ignored while its parent is hidden, so with a hidden parent, setting true
   * on the child leaves it false and notifies no one; hiding always proceeds.
   */
  var isVisible: Boolean = true
    set(value) {
      if (field == value)
        return
      val parentVisible = parent?.isVisible ?: true
      if (value && !parentVisible)
        return
      // The field is set before child blocks are updated, so when showing, each child sees its
      // parent as visible and is not rejected by its own parent check.
      field = value
      components.forEach { it.isVisible = value }
      blocks.forEach { it.isVisible = value }
      visibilityListeners.forEach {
        it.onVisibilityChanged(field)
      }
    }

  override fun <T : Any?> getUserData(key: Key<T>): T? = userData.getUserData(key)

  override fun <T : Any?> putUserData(key: Key<T>, value: T?) = userData.putUserData(key, value)

  private val visibilityListeners: MutableList<VisibilityChangeListener> = ArrayList()

  fun addVisibilityListener(listener: VisibilityChangeListener) = visibilityListeners.add(listener)
  fun removeVisibilityListener(listener: VisibilityChangeListener) = visibilityListeners.remove(listener)

  /*
  Title - short text to separate panels
   */
  fun title(@NlsContexts.Separator label: String) {
    // The title panel is recorded so it hides and shows with the rest of the block.
    val panel = MigPanel.createTitlePanel(label)
    components.add(panel)
    this.panel.title(panel)
  }

  /*
  Label + component
   */
  fun row(component: WrappedNamedComponent<*>) = row(component.labelComponent, component.component)

  fun row(@NlsContexts.Label label: String, component: JComponent) = row(JLabel(label), component)

  fun row(@NlsContexts.Label label: String, @NlsContexts.Label text: String?) = row(JLabel(label), JLabel(text))

  /**
   * A tooltip on the component is copied onto the label only when the label has none of its own.
   */
  fun row(label: JComponent, component: JComponent) {
    if (component.toolTipText != null && label.toolTipText == null)
      label.toolTipText = component.toolTipText
    components.add(label)
    components.add(component)
    return panel.row(label, component)
  }

  fun separatorRow() {
    val emptyCell = EmptyCell()
    components.add(emptyCell)
    return panel.separatorRow(emptyCell)
  }

  fun shortRow(component: WrappedNamedComponent<*>) = shortRow(component.labelComponent, component.component)

  fun shortRow(@NlsContexts.Label label: String, component: JComponent) = shortRow(JLabel(label), component)

  fun shortRow(label: JComponent, component: JComponent) {
    components.add(label)
    components.add(component)
    return panel.shortRow(label, component)
  }

  /*
  Text shown as a JLabel
   */
  fun row(@Nls label: String) = row(JLabel(label))

  /*
  Any component
   */
  fun row(component: JComponent) {
    components.add(component)
    return panel.row(component)
  }

  /*
  Any component as a block
   */
  fun block(component: Component) {
    components.add(component)
    return panel.block(component)
  }

  /**
   * Only links and records the child; the child's components are placed on the panel by its own
   * calls, and this link is what lets visibility cascade to it.
   */
  fun add(block: MigBlock) {
    block.parent = this
    blocks.add(block)
  }

  fun add(component: Component): Component {
    components.add(component)
    return panel.add(component)
  }

  fun add(component: Component, constraints: Any) {
    components.add(component)
    panel.add(component, constraints)
  }

  /**
   * Only this block's own components are taken off the panel; child blocks and their components
   * stay in place.
   */
  fun removeAll() {
    components.forEach { panel.remove(it) }
    components.clear()
  }

  interface VisibilityChangeListener {
    fun onVisibilityChanged(value: Boolean)
  }
}
