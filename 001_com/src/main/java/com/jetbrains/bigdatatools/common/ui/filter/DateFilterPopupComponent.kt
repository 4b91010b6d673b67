/*
 * Flat button that shows the chosen period and opens a menu of every DateFilterType. Choosing a
 * type, either from the menu or through select, recomputes the bounds and notifies listeners in
 * the order they were added. The state has private setters, so select is the only way to change it
 * after construction.
 */
package com.jetbrains.bigdatatools.common.ui.filter

import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.jetbrains.annotations.Nls
import javax.swing.JButton
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

/**
 * A toolbar button "title: period" whose popup picks the period the items' dates must fall in.
 */
class DateFilterPopupComponent(@Nls private val title: String,
                               periodType: DateFilterType,
                               begin: Long?,
                               end: Long?) : JButton() {
  private val listeners = mutableListOf<(DateFilterType, Long?, Long?) -> Unit>()

  /**
   * Starts from the constructor arguments unchanged; only select recomputes the bounds.
   */
  var periodType: DateFilterType = periodType
    private set
  var begin: Long? = begin
    private set
  var end: Long? = end
    private set

  init {
    isBorderPainted = false
    isContentAreaFilled = false
    updateText()
    addActionListener {
      val popup = JPopupMenu()
      DateFilterType.values().forEach { type ->
        popup.add(JMenuItem(type.text).apply { addActionListener { select(type) } })
      }
      popup.show(this, 0, height)
    }
  }

  fun select(type: DateFilterType) {
    periodType = type
    // begin is taken from the clock at the moment of choice, so it does not move forward
    // afterwards. ALL gives null.
    begin = type.begin()
    // end is reset to null whatever the constructor set.
    end = null
    updateText()
    listeners.forEach { it(type, begin, end) }
  }

  fun addChangeListener(listener: (DateFilterType, Long?, Long?) -> Unit) {
    listeners += listener
  }

  private fun updateText() {
    text = MessagesBundle.message("filter.popup.value", title, periodType.text)
  }
}
