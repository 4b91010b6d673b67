/*
 * Renders one search result as a list cell that shows a path label above a read-only preview
 * editor holding the matched text. A single editor and panel are built once and reused for every
 * cell, so each render call overwrites their state. The editor must be released through dispose().
 * The match text is written by BdtFullTextSearchEditorHelper, and this class then sizes the editor
 * to fit those lines and highlights the query inside the file name.
 */
package com.jetbrains.bigdatatools.common.rfs.search.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.rfs.search.BdtFullTextSearchEditorHelper
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import com.jetbrains.bigdatatools.common.util.getColorHexString
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer
import javax.swing.ScrollPaneConstants

class BdtSearchResultListEditorCellRenderer(private val project: Project) : ListCellRenderer<Any>, Disposable {
  private val component = JPanel(BorderLayout())
  /**
   * This single preview editor is shared by all cells and is filled again on each render, so a
   * returned component is valid only until the next call.
   */
  private val editor = EditorFactory.getInstance().createViewer(EditorFactory.getInstance().createDocument(""), project, EditorKind.PREVIEW) as EditorImpl
  val panel = JPanel()
  private val path: JLabel = JLabel()

  /**
   * Gutter, folding, margins and scrollbars are turned off so that the editor looks like plain
   * highlighted text inside the cell.
   */
  init {
    component.border = IdeBorderFactory.createBorder(8)
    component.add(editor.component, BorderLayout.CENTER)
    panel.layout = BoxLayout(panel, BoxLayout.X_AXIS)
    panel.border = BorderFactory.createEmptyBorder(5, 10, 5, 0)
    panel.add(path)
    component.add(panel, BorderLayout.NORTH)
    editor.settings.apply {
      isLineNumbersShown = false
      isLineMarkerAreaShown = false
      isFoldingOutlineShown = false
      isRightMarginShown = false
      isIndentGuidesShown = false
      isCaretRowShown = false
    }
    editor.contentComponent.border = BorderFactory.createEmptyBorder(0, 10, 0, 0)
    val scrollPane = editor.scrollPane
    scrollPane.border = BorderFactory.createEmptyBorder()
    scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
    scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
  }

  override fun dispose() {
    // Without this call the viewer editor is never released.
    EditorFactory.getInstance().releaseEditor(editor)
  }

  override fun getListCellRendererComponent(list: JList<out Any?>, value: Any, index: Int, isSelected: Boolean,
                                            hasFocus: Boolean): Component {
    // This is the list background as seen with focus. The selected editor tints it with a named
    // drag-and-drop color, falling back to this value if the theme lacks that color.
    val backgroundColor = UIUtil.getListBackground(isSelected, true)
    value as SearchElement
    panel.background = if (isSelected) UIUtil.getListBackground(true, true) else JBUI.CurrentTheme.Popup.BACKGROUND
    // Fills the shared editor with this element's result and returns its text. A blank result
    // hides the editor, so the cell shows only the path.
    val resultString = BdtFullTextSearchEditorHelper.setResultsToEditor(project, editor, value)

    if (resultString.isNotBlank()) {
      editor.setBackgroundColor(if (isSelected) JBColor.namedColor("DragAndDrop.areaBackground", backgroundColor) else backgroundColor)
      // The height is newline count plus one extra line when the list is wider than the editor
      // content, or plus two otherwise. For example, "a\nb" gives 1+1=2 lines in a wide list and
      // 1+2=3 lines otherwise, each of editor.lineHeight pixels.
      val lines = resultString.count { it == '\n' } + if (list.width - editor.contentComponent.width > 0) 1 else 2
      editor.component.preferredSize = Dimension(editor.component.preferredSize.width, editor.lineHeight * lines)
      editor.component.isVisible = true
    }
    else {
      editor.component.isVisible = false
    }
    // The match is case-sensitive. For example, fileName "logs/app.log" with query "app" becomes
    // html text where "app" sits in a span tinted with the editor scheme's search-result
    // background.
    if (!value.fileName.contains(value.query)) {
      path.text = value.fileName
    }
    else {
      val textAttributesKey = EditorColors.SEARCH_RESULT_ATTRIBUTES
      val textAttributes = editor.colorsScheme.getAttributes(textAttributesKey)
      val color = getColorHexString(textAttributes.backgroundColor)
      path.text = "<html>" + value.fileName.replace(value.query, "<span bgcolor=\"" + color + "\">" + value.query + "</span>", false) + "</html>"
    }
    path.foreground = if (isSelected) NamedColorUtil.getListSelectionForeground(true) else UIUtil.getLabelForeground()
    return component
  }
}
