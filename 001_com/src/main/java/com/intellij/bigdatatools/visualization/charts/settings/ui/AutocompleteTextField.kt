/*
 * Implements suggestions for a text field. Every insert into or removal from its document rebuilds
 * a popup with up to 20 items that start with the typed text, ignoring case. Clicking a
 * suggestion, or pressing Enter on a match, passes the item to the callback set with setOnSelected
 * and then clears the field on a later event.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * A text field that offers the items starting with the typed text; choosing one (or pressing
 * Enter on a known item) calls the selection callback and clears the field.
 */
class AutocompleteTextField : JTextField(10) {
  var items: Array<String> = emptyArray()

  private var onSelected: ((String) -> Unit)? = null
  private val popup = JPopupMenu()

  init {
    document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = showSuggestions()
      override fun removeUpdate(e: DocumentEvent) = showSuggestions()
      override fun changedUpdate(e: DocumentEvent) = Unit
    })
    addKeyListener(object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) {
        if (e.keyCode == KeyEvent.VK_ENTER) {
          // Enter prefers an exact case-insensitive match; otherwise it selects only when exactly
          // one prefix match exists, so with items a1 and a2, typing a selects nothing.
          val match = items.firstOrNull { it.equals(text, ignoreCase = true) } ?: matches().singleOrNull() ?: return
          select(match)
        }
      }
    })
  }

  fun setOnSelected(listener: (String) -> Unit) {
    onSelected = listener
  }

  private fun matches(): List<String> = if (text.isEmpty()) emptyList() else items.filter { it.startsWith(text, ignoreCase = true) }

  private fun showSuggestions() {
    // The popup is hidden and emptied first, so an empty field or a text with no matches leaves it
    // closed.
    popup.isVisible = false
    popup.removeAll()
    val matches = matches()
    // isShowing guards popup.show, which needs the field to be on screen.
    if (matches.isEmpty() || !isShowing) return
    for (match in matches.take(20)) {
      popup.add(JMenuItem(match).apply { addActionListener { select(match) } })
    }
    // Keeps keyboard focus in the field while the popup is open.
    popup.isFocusable = false
    popup.show(this, 0, height)
  }

  private fun select(item: String) {
    popup.isVisible = false
    onSelected?.invoke(item)
    // Clearing is deferred until the current event finishes; the resulting removal rebuilds
    // suggestions, and since matches returns nothing for empty text, the popup stays closed.
    javax.swing.SwingUtilities.invokeLater { text = "" }
  }
}
