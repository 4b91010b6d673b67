/*
 * Renders each search hit as a list cell: a header with connection and file name sits above a
 * read-only preview editor that holds the hit's text. One panel, one pair of labels and one viewer
 * editor exist per renderer and are refilled on each call, so the returned component shows only
 * the last rendered value. The editor's height comes from the line count of the text the helper
 * writes into it. dispose must be called to release the editor.
 */
package com.jetbrains.bigdatatools.rfs.search.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.ui.SideBorder
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.rfs.search.BdtFullTextSearchEditorHelper
import com.jetbrains.bigdatatools.rfs.search.impl.SearchResult
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer

class BdtSearchResultListEditorCellRenderer(private val project: Project) : ListCellRenderer<Any>, Disposable {
  private val component = JPanel(BorderLayout())
  /**
   * A viewer on an empty document; setResultsToEditor refills it for each cell, and dispose
   * releases it.
   */
  private val editor: EditorImpl = EditorFactory.getInstance().createViewer(
    EditorFactory.getInstance().createDocument(""), project, EditorKind.PREVIEW) as EditorImpl
  /**
   * Header row for the two labels; its left inset of 10 matches the editor content border, so
   * header and text line up.
   */
  val panel = JPanel()
  private val connection = JLabel()
  private val path = JLabel()

  init {
    component.border = IdeBorderFactory.createBorder(SideBorder.BOTTOM)
    component.add(editor.component, BorderLayout.CENTER)
    panel.apply {
      layout = BoxLayout(panel, BoxLayout.X_AXIS)
      border = BorderFactory.createEmptyBorder(5, 10, 5, 0)
      add(connection)
      add(path)
    }
    component.add(panel, BorderLayout.NORTH)
    // Hides gutter, margins, guides and caret-row highlight so the preview reads as plain text.
    editor.settings.apply {
      isLineNumbersShown = false
      isRightMarginShown = false
      isLineMarkerAreaShown = false
      isFoldingOutlineShown = false
      isIndentGuidesShown = false
      isCaretRowShown = false
    }
    editor.contentComponent.border = BorderFactory.createEmptyBorder(0, 10, 0, 0)
    // Scrollbars never show; getListCellRendererComponent sizes the cell height to the text
    // instead.
    editor.scrollPane.apply {
      border = BorderFactory.createEmptyBorder()
      verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_NEVER
      horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    }
  }

  override fun dispose() {
    // Editors made by EditorFactory must be released explicitly, or this preview editor leaks when
    // the renderer is dropped.
    EditorFactory.getInstance().releaseEditor(editor)
  }

  override fun getListCellRendererComponent(list: JList<out Any>,
                                            value: Any,
                                            index: Int,
                                            isSelected: Boolean,
                                            hasFocus: Boolean): Component {
    val backgroundColor = UIUtil.getListBackground(isSelected, true)
    // Any value that is not a SearchResult throws ClassCastException.
    val searchResult = value as SearchResult
    panel.background = backgroundColor

    // Writes the hit into the shared editor and returns the written text, which sets the height
    // below.
    val resultString = BdtFullTextSearchEditorHelper.setResultsToEditor(project, editor, searchResult)
    editor.setBackgroundColor(if (isSelected) JBColor.namedColor("DragAndDrop.areaBackground", backgroundColor) else backgroundColor)
    // Reserve an extra line for a horizontal overflow when the content is wider than the list
    val count = resultString.count { it == '\n' } + if(list.width - editor.contentComponent.width > 0) 1 else 2
    // Only the height is overridden; the width stays the editor's preferred width.
    editor.component.preferredSize = Dimension(editor.component.preferredSize.width, editor.lineHeight * count)

    // The trailing slash makes the two labels read as connName/fileName.
    connection.text = "${searchResult.connName}/"
    connection.foreground = if (isSelected) UIUtil.getListSelectionForeground(true) else UIUtil.getInactiveTextColor()
    path.text = searchResult.fileName
    path.foreground = if (isSelected) UIUtil.getListSelectionForeground(true) else UIUtil.getLabelForeground()
    return component
  }
}
