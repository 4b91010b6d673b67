/*
 * Flat button that shows a count. Clicking it opens a menu of preset counts plus the current one;
 * picking an entry updates the text and notifies the listeners in the order they were added.
 */
package com.jetbrains.bigdatatools.common.ui.filter

import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.jetbrains.annotations.Nls
import javax.swing.JButton
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

/**
 * A toolbar button "title: N" whose popup picks how many items to load.
 */
class CountFilterPopupComponent(@Nls private val title: String, initialValue: Int) : JButton() {
  private val listeners = mutableListOf<(Int) -> Unit>()

  var value: Int = initialValue
    set(newValue) {
      // The setter notifies listeners on every assignment, including values set from code and
      // values equal to the old one.
      field = newValue
      updateText()
      listeners.forEach { it(newValue) }
    }

  init {
    isBorderPainted = false
    isContentAreaFilled = false
    updateText()
    addActionListener {
      // The menu is rebuilt on each click, with the current value merged in and the entries
      // sorted. For example, a current value of 30 lists 10, 20, 30, 50, 100, 500.
      val popup = JPopupMenu()
      (COUNTS + value).distinct().sorted().forEach { count ->
        popup.add(JMenuItem(count.toString()).apply { addActionListener { value = count } })
      }
      popup.show(this, 0, height)
    }
  }

  fun addChangeListener(listener: (Int) -> Unit) {
    listeners += listener
  }

  private fun updateText() {
    text = MessagesBundle.message("filter.popup.value", title, value)
  }

  companion object {
    private val COUNTS = listOf(10, 20, 50, 100, 500)
  }
}
