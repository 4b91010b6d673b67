/*
 * Renders a search hit as one row of connection name and file name, with no preview; one panel and
 * two labels are reused for every cell.
 */
package com.jetbrains.bigdatatools.rfs.search.ui

import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.rfs.search.impl.SearchResult
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer

class BdtSearchResultListSimpleCellRenderer : ListCellRenderer<Any> {
  private val component = JPanel()
  private val connection = JLabel()
  private val path = JLabel()

  init {
    component.layout = BoxLayout(component, BoxLayout.X_AXIS)
    component.border = BorderFactory.createEmptyBorder(5, 10, 5, 0)
    component.add(connection)
    component.add(path)
  }

  override fun getListCellRendererComponent(list: JList<out Any>?,
                                            value: Any?,
                                            index: Int,
                                            isSelected: Boolean,
                                            hasFocus: Boolean): Component {
    // Values that are not SearchResult throw ClassCastException.
    val searchResult = value as SearchResult
    // Colors are chosen as if the list has focus, whatever hasFocus says.
    component.background = UIUtil.getListBackground(isSelected, true)
    connection.text = "${searchResult.connName}/"
    // The connection name is dimmed and the file name uses the label color; when selected, both
    // take the selection foreground.
    connection.foreground = if (isSelected) UIUtil.getListSelectionForeground(true) else UIUtil.getInactiveTextColor()
    path.text = searchResult.fileName
    path.foreground = if (isSelected)  UIUtil.getListSelectionForeground(true) else UIUtil.getLabelForeground()
    return component
  }
}
