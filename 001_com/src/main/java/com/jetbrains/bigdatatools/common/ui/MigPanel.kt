/*
 * A MigLayout panel with a narrow label column and a value column that grows and fills, plus
 * helpers that add labeled rows, full-width rows, spacers and section titles in call order.
 * setGapLeft acts as a mode: it indents rows added through the row overloads until it is turned
 * off. shortRow, block, the separators and the titles ignore it.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.util.NlsContexts
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.WrappedNamedComponent
import com.jetbrains.bigdatatools.ui.EmptyCell
import net.miginfocom.swing.MigLayout
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

open class MigPanel(constraints: String = UiUtil.insets0FillXHidemode3) : JPanel(MigLayout(constraints, "[][grow, fill]")) {
  fun row(component: WrappedNamedComponent<*>) = row(component.labelComponent, component.component)

  fun row(@NlsContexts.Label label: String, component: JComponent) = row(JLabel(label), component)

  private var gapLeft = false

  /** Rows added while it is on are indented. */
  fun setGapLeft(value: Boolean) {
    gapLeft = value
  }

  fun row(label: JComponent, component: JComponent) {
    // Only the label is indented; the value cell stays in its own column.
    add(label, if (gapLeft) "gapleft 16" else "")
    add(component, UiUtil.pushXGrowXWrap)
  }

  fun row(component: JComponent) {
    // A lone component spans both columns. When the gap is on, "gapleft 16" is placed in front of
    // the shared constraint string.
    add(component, if (gapLeft) "gapleft 16, " + UiUtil.growXSpanXWrap else UiUtil.growXSpanXWrap)
  }

  fun shortRow(component: WrappedNamedComponent<*>) = shortRow(component.labelComponent, component.component)

  fun shortRow(@NlsContexts.Label label: String, component: JComponent) = shortRow(JLabel(label), component)

  fun shortRow(label: JComponent, component: JComponent) {
    // The label gets no constraints, and the component is added without growing, so it keeps its
    // preferred width.
    add(label)
    add(component, UiUtil.wrap)
  }

  fun block(component: Component) {
    // The block spans every column and takes the spare width.
    add(component, "spanx, pushx, growx, wrap")
  }

  fun separatorRow() = separatorRow(EmptyCell())

  fun separatorRow(emptyCell: EmptyCell) {
    // "h 8!" fixes the row height at exactly 8 pixels, which gives a constant vertical gap;
    // spacing adds the same kind of row.
    add(emptyCell, "spanx, h 8!, wrap")
  }

  fun title(panel: JPanel) {
    add(panel, "spanx, growx, gaptop 8, wrap")
  }

  fun spacing() {
    add(EmptyCell(), "spanx, h 8!, wrap")
  }

  companion object {
    /**
     * Returns a label followed by a horizontal line that starts 10 pixels after it and fills the
     * remaining width.
     */
    fun createTitlePanel(@NlsContexts.Separator label: String): JPanel = JPanel(GridBagLayout()).apply {
      add(JLabel(label))
      add(JSeparator(), GridBagConstraints().apply {
        insets = Insets(0, 10, 0, 0)
        fill = GridBagConstraints.HORIZONTAL
        gridwidth = GridBagConstraints.REMAINDER
        weightx = 1.0
      })
    }
  }
}
