// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

/** Builds a real Swing panel: one grid row a DSL row, labels in the first column, cells in the second. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel(GridBagLayout())
  Panel(dialogPanel, dialogPanel).apply(init).finish()
  return dialogPanel
}

open class Panel internal constructor(internal val container: JPanel, internal val dialogPanel: DialogPanel) {
  private var gridY = 0
  internal var buttonsGroup: ButtonsGroup? = null
  private val rows = mutableListOf<Row>()

  fun row(label: String? = null, init: Row.() -> Unit): Row = labeledRow(label?.let { JLabel(it) }, init)

  fun row(label: JLabel, init: Row.() -> Unit): Row = labeledRow(label, init)

  private fun labeledRow(label: JLabel?, init: Row.() -> Unit): Row {
    val row = Row(this, label)
    rows.add(row)
    row.init()
    place(row)
    return row
  }

  fun separator(background: java.awt.Color? = null): Row =
    row { cell(JSeparator().apply { background?.let { foreground = it } }).align(AlignX.FILL) }

  /**
   * The indent argument is ignored here, and likewise in collapsibleGroup and groupRowsRange. The
   * UI DSL indents the group's content when indent is true.
   */
  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row = row {
    val sub = JPanel(GridBagLayout())
    sub.border = if (title != null) BorderFactory.createTitledBorder(title) else BorderFactory.createEmptyBorder()
    Panel(sub, dialogPanel).apply(init).finish(filler = false)
    cell(sub).align(AlignX.FILL)
  }

  /** A titled group whose title toggles the content; [Row.expanded] sets it from code. */
  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): Row {
    val sub = JPanel(GridBagLayout()).apply { isOpaque = false }
    Panel(sub, dialogPanel).apply(init).finish(filler = false)
    val header = JLabel(title)
    val box = JPanel(java.awt.BorderLayout()).apply { isOpaque = false; add(header, java.awt.BorderLayout.NORTH); add(sub) }
    val row = row { cell(box).align(AlignX.FILL) }
    row.onExpandedChange = { expanded ->
      sub.isVisible = expanded
      header.text = (if (expanded) "\u25BE " else "\u25B8 ") + title
      box.revalidate()
    }
    row.expanded = true
    header.addMouseListener(object : java.awt.event.MouseAdapter() {
      override fun mouseClicked(e: java.awt.event.MouseEvent) {
        row.expanded = !row.expanded
      }
    })
    return row
  }

  /** Runs when the panel's apply() is called (e.g. when settings are applied). */
  fun onApply(callback: () -> Unit) = dialogPanel.registerApply(callback)

  fun groupRowsRange(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): RowsRange {
    val sub = JPanel(GridBagLayout())
    sub.border = if (title != null) BorderFactory.createTitledBorder(title) else BorderFactory.createEmptyBorder()
    Panel(sub, dialogPanel).apply(init).finish(filler = false)
    val holder = row { cell(sub).align(AlignX.FILL) }
    return RowsRange(holder, sub)
  }

  fun indent(init: Panel.() -> Unit): RowsRange = nested(20, init)

  fun rowsRange(init: Panel.() -> Unit): RowsRange = nested(0, init)

  /**
   * Both title and indent are ignored, so no title appears above the buttons. The UI DSL shows the
   * title there.
   */
  fun buttonsGroup(title: String? = null, indent: Boolean = title != null, init: Panel.() -> Unit): ButtonsGroup {
    val group = ButtonsGroup(dialogPanel)
    nested(0, init, group)
    return group
  }

  fun panel(init: Panel.() -> Unit): Panel {
    val sub = JPanel(GridBagLayout())
    val nested = Panel(sub, dialogPanel).apply(init)
    nested.finish(filler = false)
    nested.holder = row { cell(sub).align(AlignX.FILL) }
    return nested
  }

  private var holder: Row? = null

  fun visible(isVisible: Boolean): Panel = also { holder?.visible(isVisible) ?: run { container.isVisible = isVisible } }

  private fun nested(leftInset: Int, init: Panel.() -> Unit, group: ButtonsGroup? = buttonsGroup): RowsRange {
    val sub = JPanel(GridBagLayout())
    sub.border = BorderFactory.createEmptyBorder(0, leftInset, 0, 0)
    sub.isOpaque = false
    Panel(sub, dialogPanel).apply { buttonsGroup = group }.apply(init).finish(filler = false)
    lateinit var holder: Row
    holder = row { cell(sub).align(AlignX.FILL) }
    return RowsRange(holder, sub)
  }

  private fun place(row: Row) {
    val top = row.topGapSize
    if (row.label != null) {
      container.add(row.label, GridBagConstraints().apply {
        gridx = 0; gridy = gridY; anchor = GridBagConstraints.LINE_START; insets = Insets(top + 2, 0, 2, 8)
      })
      container.add(row.content, GridBagConstraints().apply {
        gridx = 1; gridy = gridY; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL; anchor = GridBagConstraints.LINE_START
        insets = Insets(top + 2, 0, 2, 0)
      })
    }
    else {
      container.add(row.content, GridBagConstraints().apply {
        gridx = 0; gridy = gridY; gridwidth = 2; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL
        anchor = GridBagConstraints.LINE_START; insets = Insets(top + 2, 0, 2, 0)
      })
    }
    row.gridY = gridY
    gridY++
  }

  internal fun finish(filler: Boolean = true) {
    rows.forEach { row ->
      val resizable = row.resizable
      if (resizable || row.bottomGapSize > 0) {
        val layout = container.layout as GridBagLayout
        val c = layout.getConstraints(row.content)
        if (resizable) {
          c.weighty = 1.0
          c.fill = GridBagConstraints.BOTH
        }
        c.insets = Insets(c.insets.top, c.insets.left, c.insets.bottom + row.bottomGapSize, c.insets.right)
        layout.setConstraints(row.content, c)
      }
    }
    if (filler && rows.none { it.resizable }) {
      container.add(JPanel().apply { isOpaque = false }, GridBagConstraints().apply {
        gridx = 0; gridy = gridY; gridwidth = 2; weighty = 1.0; fill = GridBagConstraints.BOTH
      })
    }
  }
}

class RowsRange internal constructor(private val holder: Row, val component: JComponent) {
  fun visible(isVisible: Boolean): RowsRange = also { holder.visible(isVisible) }

  fun enabled(isEnabled: Boolean): RowsRange = also { holder.enabled(isEnabled) }
}

/** Radio buttons made inside it are exclusive; [bind] selects the one whose value the property holds and applies the chosen value. */
class ButtonsGroup internal constructor(private val dialogPanel: DialogPanel) {
  private val swingGroup = javax.swing.ButtonGroup()
  private val values = LinkedHashMap<javax.swing.AbstractButton, Any?>()

  internal fun add(button: javax.swing.AbstractButton, value: Any?) {
    swingGroup.add(button)
    values[button] = value
  }

  fun <T> bind(prop: MutableProperty<T>, type: Class<T>): ButtonsGroup = also {
    val selected = { values.entries.firstOrNull { it.key.isSelected }?.value }
    val reset = { values.entries.firstOrNull { it.value == prop.get() }?.key?.isSelected = true }
    dialogPanel.registerReset { reset() }
    dialogPanel.registerApply { selected()?.let { prop.set(type.cast(it)) } }
    dialogPanel.registerIsModified { selected() != prop.get() }
    reset()
  }
}
