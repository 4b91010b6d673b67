/*
 * Renders a search result as a file name with its icon, followed by its parent path in a dimmer
 * color. One panel and two labels are reused for every cell. The split is made at the last "/" in
 * fileName. A name with no file part after the slash is shown with a folder icon.
 */
package com.jetbrains.bigdatatools.common.rfs.search.ui

import com.intellij.icons.AllIcons
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import kotlin.math.min

class BdtSearchResultListFileCellRenderer : ListCellRenderer<Any> {
  private val component = JPanel(null)
  private val file = JLabel()
  private val path = JLabel()

  init {
    component.layout = BoxLayout(component, BoxLayout.X_AXIS)
    component.border = BorderFactory.createEmptyBorder(5, 10, 5, 0)
    component.add(file)
    component.add(Box.createRigidArea(Dimension(JBUIScale.scale(5), 0)))
    component.add(path)
  }

  override fun getListCellRendererComponent(list: JList<out Any>?, value: Any?, index: Int, isSelected: Boolean, hasFocus: Boolean): Component {
    value as SearchElement
    component.background = if (isSelected) UIUtil.getListBackground(true, true) else JBUI.CurrentTheme.Popup.BACKGROUND
    val fileName = value.fileName
    // For example, "data/raw/file.csv" gives path "data/raw" and file "file.csv". For "docs",
    // which has no slash, the path is "docs" and the file is "", and the same happens for "a/b/"
    // with path "a/b".
    val index = fileName.lastIndexOf("/")
    val parent = if (index == -1) value.fileName else value.fileName.substring(0, index)
    path.text = parent
    // min keeps the substring start within bounds when the slash is the last character, which
    // yields "".
    file.text = if (index == -1) "" else value.fileName.substring(min(value.fileName.length, index + 1))
    // An empty file part is treated as a folder.
    file.icon = if (file.text.isBlank()) AllIcons.Nodes.Folder else value.icon
    // When selected, the path takes the file label's foreground so both read the same on the
    // selection background.
    path.foreground = if (isSelected) file.foreground else NamedColorUtil.getInactiveTextColor()
    return component
  }
}
