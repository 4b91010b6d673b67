/*
 * Turns an ExpandableTextField into a label whose text can still be selected: transparent,
 * borderless, read-only, proportional font and no extensions at first. The expand extension is
 * shown only while the text is wider than the field, and this is rechecked on every resize and
 * every setText.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components

import com.intellij.ui.components.fields.ExpandableTextField
import java.awt.FontMetrics
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

class SelectableLabel(text: String) : ExpandableTextField() {
  init {
    this.text = text
    isOpaque = false
    border = null
    isEditable = false
    columns = 3
    isMonospaced = false
    extensions = emptyList()

    addComponentListener(object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent?) {
        updateExpandAction()
      }
    })
  }

  override fun setText(t: String?) {
    super.setText(t)
    updateExpandAction()
    // Moves the caret to the start so long text shows its beginning rather than its end.
    caretPosition = 0
  }

  private fun updateExpandAction() {
    val metrics = getFontMetrics(font)
    // For example, text 300 px wide with margins 2 and 2 in a 250 px field gives 304 > 250, so
    // extensions are added. Widening the field to 400 px removes them. Repaint happens only when
    // the list changes.
    if (metrics.stringWidth(text) + margin.left + margin.right > width) {
      if (extensions.isEmpty()) {
        extensions = createExtensions()
        repaint()
      }
    }
    else {
      if (extensions.isNotEmpty()) {
        extensions = emptyList()
        repaint()
      }
    }
  }
}
