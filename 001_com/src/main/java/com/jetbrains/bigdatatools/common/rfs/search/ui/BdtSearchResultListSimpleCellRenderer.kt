/*
 * Renders a search result as a single label holding its fileName, and tints every case-sensitive
 * occurrence of the query with the global scheme's search-result background using an html span.
 * One panel and label are reused for every cell. MoreSearchElement rows use the inactive text
 * color unless they are selected.
 */
package com.jetbrains.bigdatatools.common.rfs.search.ui

import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.rfs.search.impl.MoreSearchElement
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import com.jetbrains.bigdatatools.common.util.getColorHexString
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer

class BdtSearchResultListSimpleCellRenderer : ListCellRenderer<Any> {
  private val component = JPanel()
  private val path: JLabel = JLabel()
  init {
    component.layout = BoxLayout(component, BoxLayout.X_AXIS)
    component.border = BorderFactory.createEmptyBorder(5, 10, 5, 0)
    component.add(path)
  }
  override fun getListCellRendererComponent(list: JList<out Any>?, value: Any?, index: Int, isSelected: Boolean, hasFocus: Boolean): Component {
    value as SearchElement
    component.background = if (isSelected) UIUtil.getListBackground(true, true) else JBUI.CurrentTheme.Popup.BACKGROUND
    // contains and replace(..., false) are both case-sensitive, so "App" is not tinted for the
    // query "app".
    if (!value.fileName.contains(value.query)) {
      path.text = value.fileName
    }
    else {
      val textAttributesKey = EditorColors.SEARCH_RESULT_ATTRIBUTES
      // This reads the global color scheme, since this renderer has no editor of its own.
      val textAttributes = EditorColorsManager.getInstance().globalScheme.getAttributes(textAttributesKey)
      val color = getColorHexString(textAttributes.backgroundColor)
      path.text = "<html>" + value.fileName.replace(value.query, "<span bgcolor=\"" + color + "\">" + value.query + "</span>", false) + "</html>"
    }
    // The selection color takes precedence. Otherwise, MoreSearchElement entries are dimmed so
    // that they differ from real results.
    path.foreground = if (isSelected) NamedColorUtil.getListSelectionForeground(true)
    else if (value is MoreSearchElement) NamedColorUtil.getInactiveTextColor()
    else UIUtil.getLabelForeground()
    return component
  }
}
