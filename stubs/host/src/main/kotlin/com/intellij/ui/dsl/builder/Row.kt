// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.awt.event.ActionEvent
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer

/**
 * Lays a row out as its own GridBagLayout panel, cells left to right; unlike the IntelliJ UI DSL,
 * cells of different rows share no grid columns, and a trailing filler takes spare width when no
 * cell stretches.
 */
class Row internal constructor(internal val parent: Panel, internal val label: JLabel?) {
  internal val content = JPanel(GridBagLayout()).apply { isOpaque = false }
  internal var gridY = 0
  internal var topGapSize = 0
  internal var bottomGapSize = 0
  internal var resizable = false
  private val cells = mutableListOf<Cell<*>>()
  private var pendingGap = 0
  internal var onExpandedChange: ((Boolean) -> Unit)? = null

  /** For a collapsible group: whether its content shows. */
  var expanded: Boolean = true
    set(value) {
      field = value
      onExpandedChange?.invoke(value)
    }

  /** For a collapsible group: [listener] gets each later expand (true) or collapse (false). */
  fun addExpandedListener(listener: (Boolean) -> Unit) {
    val before = onExpandedChange
    onExpandedChange = { before?.invoke(it); listener(it) }
  }

  fun <T : JComponent> cell(component: T): Cell<T> {
    val cell = Cell(this, component)
    content.add(component, GridBagConstraints().apply {
      gridx = cells.size; gridy = 0; anchor = GridBagConstraints.LINE_START; insets = Insets(0, if (cells.isEmpty()) 0 else 6 + pendingGap, 0, 0)
    })
    cells.add(cell)
    pendingGap = 0
    return cell
  }

  fun cell(): Cell<JLabel> = cell(JLabel(""))

  internal fun relayout(cell: Cell<*>) {
    val layout = content.layout as GridBagLayout
    var child: Component = cell.component
    while (child.parent != null && child.parent != content) child = child.parent
    val c = layout.getConstraints(child)
    val x = cell.alignX
    c.weightx = if (cell.resizable || x == AlignX.FILL) 1.0 else 0.0
    c.fill = if (x == AlignX.FILL) GridBagConstraints.HORIZONTAL else GridBagConstraints.NONE
    c.anchor = when (x) {
      AlignX.RIGHT -> GridBagConstraints.LINE_END
      AlignX.CENTER -> GridBagConstraints.CENTER
      else -> GridBagConstraints.LINE_START
    }
    if (cell.alignY == AlignY.FILL) {
      c.fill = if (c.fill == GridBagConstraints.HORIZONTAL) GridBagConstraints.BOTH else GridBagConstraints.VERTICAL
      c.weighty = 1.0
    }
    layout.setConstraints(child, c)
    if (cells.none { it.resizable || it.alignX == AlignX.FILL }) {
      ensureFiller()
    }
  }

  private var filler: JComponent? = null

  private fun ensureFiller() {
    if (filler != null) return
    filler = JPanel().apply { isOpaque = false }
    content.add(filler, GridBagConstraints().apply { gridx = 1000; gridy = 0; weightx = 1.0 })
  }

  internal fun gapAfter(size: Int) {
    pendingGap = size
  }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  /** A help mark whose tooltip is the description. */
  fun contextHelp(description: String, title: String? = null): Cell<JLabel> =
    cell(JLabel("?").apply { toolTipText = if (title == null) description else "<html><b>$title</b><br>$description</html>" })

  /**
   * Ignores maxLineLength and action; the IntelliJ UI DSL wraps at maxLineLength and passes
   * clicked links to action.
   */
  fun text(text: String, maxLineLength: Int = 0, action: HyperlinkEventAction? = null): Cell<javax.swing.JEditorPane> =
    cell(javax.swing.JEditorPane("text/html", "<html>$text</html>").apply { isEditable = false; isOpaque = false })

  /**
   * Ignores maxLineLength and action the same way, and shows a plain gray label.
   */
  fun comment(text: String, maxLineLength: Int = 0, action: HyperlinkEventAction? = null): Cell<JLabel> =
    cell(JLabel(if (text.contains('<')) "<html>$text</html>" else text).apply { foreground = java.awt.Color.GRAY })

  /** Icons are blank in the stand-in, so a tooltip given to the icon shows as its text. */
  fun icon(icon: Icon): Cell<JLabel> =
    cell(JLabel(icon).apply { if (icon is com.intellij.ui.IconManager.BlankIcon) addPropertyChangeListener("ToolTipText") { text = toolTipText } })

  fun textField(): Cell<JBTextField> = cell(JBTextField(TEXT_COLUMNS))

  fun passwordField(): Cell<JBPasswordField> = cell(JBPasswordField())

  fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  fun radioButton(text: String, value: Any? = null): Cell<JBRadioButton> =
    cell(JBRadioButton(text).also { parent.buttonsGroup?.add(it, value) })

  fun actionButton(action: com.intellij.openapi.actionSystem.AnAction, actionPlace: String = "unknown"): Cell<com.intellij.openapi.actionSystem.impl.ActionButton> =
    cell(com.intellij.openapi.actionSystem.impl.ActionButton(action, null, actionPlace, null))

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text) { action(it) })

  /**
   * fileChosen is never called here, while the IntelliJ UI DSL fills the field with the text it
   * returns.
   */
  fun textFieldWithBrowseButton(browseDialogTitle: String? = null,
                                project: Project? = null,
                                fileChooserDescriptor: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(),
                                fileChosen: ((chosenFile: java.io.File) -> String)? = null): Cell<TextFieldWithBrowseButton> {
    val field = TextFieldWithBrowseButton(JBTextField(TEXT_COLUMNS))
    field.addBrowseFolderListener(browseDialogTitle, null, project, fileChooserDescriptor)
    return cell(field)
  }

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> {
    val box = ComboBox(DefaultComboBoxModel(java.util.Vector(items)))
    if (renderer != null) box.renderer = renderer
    return cell(box)
  }

  fun <T> comboBox(model: javax.swing.ComboBoxModel<T>, renderer: ListCellRenderer<in T>? = null): Cell<ComboBox<T>> {
    val box = ComboBox(model)
    if (renderer != null) box.renderer = renderer
    return cell(box)
  }

  fun panel(init: Panel.() -> Unit): Cell<JPanel> {
    val sub = JPanel(GridBagLayout()).apply { isOpaque = false }
    Panel(sub, parent.dialogPanel).apply(init).finish(filler = false)
    return cell(sub)
  }

  fun visible(isVisible: Boolean): Row = also {
    label?.isVisible = isVisible
    content.isVisible = isVisible
  }

  /** The row shows while the property is true; changes made off the EDT are applied on it. */
  fun visibleIf(property: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Row = also {
    visible(property.get())
    property.afterChange { isVisible -> javax.swing.SwingUtilities.invokeLater { visible(isVisible) } }
  }

  fun enabled(isEnabled: Boolean): Row = also {
    label?.isEnabled = isEnabled
    setEnabledDeep(content, isEnabled)
  }

  private fun setEnabledDeep(component: Component, isEnabled: Boolean) {
    component.isEnabled = isEnabled
    if (component is java.awt.Container) component.components.forEach { setEnabledDeep(it, isEnabled) }
  }

  fun topGap(topGap: TopGap): Row = also {
    topGapSize = topGap.size
    val layout = parent.container.layout as? GridBagLayout ?: return@also
    listOfNotNull(label, content).forEach {
      val c = layout.getConstraints(it)
      c.insets = Insets(topGap.size + 2, c.insets.left, c.insets.bottom, c.insets.right)
      layout.setConstraints(it, c)
    }
  }

  fun bottomGap(bottomGap: BottomGap): Row = also { bottomGapSize = bottomGap.size }

  /**
   * Ignores rowLayout, unlike the IntelliJ UI DSL, which uses it to set how cells align to the
   * panel's columns.
   */
  fun layout(rowLayout: RowLayout): Row = this

  fun resizableRow(): Row = also { resizable = true }

  /**
   * Adds the comment as one more cell in the row; the IntelliJ UI DSL shows a row comment beneath
   * the row.
   */
  fun rowComment(comment: String, maxLineLength: Int = 0, action: HyperlinkEventAction? = null): Row = also { comment(comment) }
}

private const val TEXT_COLUMNS = 30
