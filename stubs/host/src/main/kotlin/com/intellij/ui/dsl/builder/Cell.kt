// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import java.awt.ItemSelectable
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

class Cell<out T : JComponent> internal constructor(private val row: Row, val component: T) {
  internal var alignX: AlignX = AlignX.LEFT
  internal var alignY: AlignY = AlignY.CENTER
  internal var resizable = false

  fun align(align: Align): Cell<T> = also {
    when (align) {
      is AlignX -> alignX = align
      is AlignY -> alignY = align
      is AlignBoth -> {
        alignX = align.x
        alignY = align.y
      }
    }
    row.relayout(this)
  }

  fun resizableColumn(): Cell<T> = also {
    resizable = true
    row.relayout(this)
  }

  /**
   * Only the component itself is shown or hidden. A label attached by label() stays visible,
   * whereas the UI DSL hides a cell's label and comment along with it.
   */
  fun visible(isVisible: Boolean): Cell<T> = also { component.isVisible = isVisible }

  fun enabled(isEnabled: Boolean): Cell<T> = also { component.isEnabled = isEnabled }

  /** The component shows while the property is true; changes made off the EDT are applied on it. */
  fun visibleIf(property: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Cell<T> = also {
    component.isVisible = property.get()
    property.afterChange { visible -> javax.swing.SwingUtilities.invokeLater { component.isVisible = visible } }
  }

  /** The component is enabled while the property is true. */
  fun enabledIf(property: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Cell<T> = also {
    component.isEnabled = property.get()
    property.afterChange { enabled -> javax.swing.SwingUtilities.invokeLater { component.isEnabled = enabled } }
  }

  /** Components of one group (in one panel) take the widest one's width. */
  fun widthGroup(group: String): Cell<T> = also {
    val members = widthGroups.getOrPut(row.parent.dialogPanel) { mutableMapOf() }.getOrPut(group) { mutableListOf() }
    members.add(component)
    members.forEach { it.preferredSize = null }
    val width = members.maxOf { it.preferredSize.width }
    members.forEach { it.preferredSize = java.awt.Dimension(width, it.preferredSize.height) }
  }

  fun gap(rightGap: RightGap): Cell<T> = also { row.gapAfter(rightGap.size) }

  /**
   * In this stub the comment becomes the component's tooltip, and maxLineLength and action are
   * ignored. The UI DSL instead shows the comment as text under the cell.
   */
  fun comment(comment: String?, maxLineLength: Int = 0, action: HyperlinkEventAction? = null): Cell<T> = also {
    if (comment != null) component.toolTipText = comment
  }

  /** Puts the label beside (or above) the component, in the component's grid cell. */
  fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T> = also {
    val jLabel = JLabel(label).apply { labelFor = component }
    // If the component has no parent yet, or its parent does not use a grid bag layout, no label
    // is added at all. The UI DSL always shows the label.
    val parent = component.parent ?: return@also
    val layout = parent.layout as? java.awt.GridBagLayout ?: return@also
    val constraints = layout.getConstraints(component)
    parent.remove(component)
    val holder = javax.swing.JPanel(java.awt.BorderLayout(6, 2)).apply { isOpaque = false }
    holder.add(jLabel, if (position == LabelPosition.TOP) java.awt.BorderLayout.NORTH else java.awt.BorderLayout.WEST)
    holder.add(component, java.awt.BorderLayout.CENTER)
    parent.add(holder, constraints)
  }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }

  /** Runs the check on every edit and marks the component while it fails. */
  fun validationOnInput(callback: (T) -> ValidationInfo?): Cell<T> = also {
    val target = (component as? TextFieldWithBrowseButton)?.textField ?: component
    val disposable = Disposer.newDisposable()
    val validator = ComponentValidator(disposable).withValidator { callback(component) }.installOn(target)
    onChanged { validator.revalidate() }
    row.parent.dialogPanel.registerValidator { callback(component) }
  }

  fun validationOnApply(callback: (T) -> ValidationInfo?): Cell<T> = also {
    row.parent.dialogPanel.registerValidator { callback(component) }
  }

  fun onChanged(listener: (T) -> Unit): Cell<T> = also {
    val c = component
    val text: JTextComponent? = when (c) {
      is JTextComponent -> c
      is TextFieldWithBrowseButton -> c.textField
      else -> null
    }
    when {
      text != null -> text.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(c)
        override fun removeUpdate(e: DocumentEvent) = listener(c)
        override fun changedUpdate(e: DocumentEvent) = listener(c)
      })
      c is JComboBox<*> -> c.addActionListener { listener(c) }
      c is AbstractButton -> c.addActionListener { listener(c) }
      c is ItemSelectable -> c.addItemListener { listener(c) }
    }
  }

  fun bind(get: (T) -> Any?, set: (T, Any?) -> Unit, prop: MutableProperty<Any?>): Cell<T> = also {
    val panel = row.parent.dialogPanel
    panel.registerReset { set(component, prop.get()) }
    panel.registerApply { prop.set(get(component)) }
    panel.registerIsModified { get(component) != prop.get() }
    set(component, prop.get())
  }
}

private val widthGroups = java.util.WeakHashMap<JComponent, MutableMap<String, MutableList<JComponent>>>()

fun <T : TextFieldWithBrowseButton> Cell<T>.text(text: String): Cell<T> = also { component.text = text }

fun <T : JTextComponent> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> = also {
  @Suppress("UNCHECKED_CAST")
  bind({ it.text }, { c, v -> c.text = v as String? ?: "" }, prop as MutableProperty<Any?>)
}

fun <T : JTextComponent> Cell<T>.bindText(prop: kotlin.reflect.KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

fun <T, C : JComboBox<T>> Cell<C>.bindItem(prop: MutableProperty<T?>): Cell<C> = also {
  @Suppress("UNCHECKED_CAST")
  bind({ it.selectedItem }, { c, v -> c.selectedItem = v }, prop as MutableProperty<Any?>)
}

fun <T, C : JComboBox<T>> Cell<C>.bindItem(prop: kotlin.reflect.KMutableProperty0<T?>): Cell<C> = bindItem(prop.toMutableProperty())
