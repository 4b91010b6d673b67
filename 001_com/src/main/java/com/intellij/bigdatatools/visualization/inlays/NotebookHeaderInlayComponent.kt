/*
 * Paints the header strip above a notebook's first cell and lets a click in it insert a cell above
 * that cell. Mouse motion sets mouseOverNewParagraphArea and repaints the bottom strip, where
 * paintComponent then draws a rounded "Add paragraph" button between two halves of the separator
 * line. A click while that flag is set runs the insert-above action on the notebook's first cell.
 * firstCellSelected is set from outside and colours the header's lower half and a gutter bar.
 * InlaysConfig is read on every paint, but the gutter line is added only once, at construction.
 */
package com.intellij.bigdatatools.visualization.inlays

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.visualization.inlays.style.InlaysConfig
import com.intellij.bigdatatools.visualization.inlays.utils.NotebookInlayUtils
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.FontInfo
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.ui.scale.JBUIScale.scale
import com.intellij.util.ui.JBUI

import java.awt.Cursor
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener

class NotebookHeaderInlayComponent(private val editor: EditorImpl) : InlayComponent(), MouseListener, MouseMotionListener {
  companion object {
    private val newParagraphHint: String = "Add paragraph (" +
                                           KeymapUtil.getFirstKeyboardShortcutText("ZeppelinInsertCellAboveAction") +
                                           ')'
  }

  init {
    addMouseListener(this)
    addMouseMotionListener(this)
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR))
    // Runs once: turning drawSeparatorLine on later adds no gutter line, and turning it off
    // removes none.
    addGutterLine()
  }

  private fun addGutterLine() {
    if (!InlaysConfig.getInstance().drawSeparatorLine)
      return
    // A lines-in-range highlighter starting at offset 0, so its renderer paints in the gutter
    // beside the first lines; nothing here removes it.
    val highlighter = editor.markupModel.addRangeHighlighter(0, 0, 999, null, HighlighterTargetArea.LINES_IN_RANGE)
    highlighter.lineMarkerRenderer = object : LineMarkerRenderer {
      override fun paint(ignoredEditor: Editor, g: Graphics, r: Rectangle) {
        val gutterComponentEx = editor.gutterComponentEx
        val gutterWidth = gutterComponentEx.width
        // Half the header's height, not the gutter rectangle's, so this line meets the separator
        // that paintComponent draws at height / 2.
        val y = height / 2
        g.color = editor.colorsScheme.getColor(EditorColors.RIGHT_MARGIN_COLOR)
        g.drawLine(0, y, gutterWidth + 5, y)
        if (firstCellSelected) {
          g.color = SELECTED_CELL_COLOR
          val gapWidth = scale(5)
          // Starts the bar half a header-height above the line's rectangle; e.g. r.y = 0 and
          // header height 40 give y1 = -19.
          val y1 = r.y + 1 - y
          g.fillRect(gutterWidth - gapWidth, y1, gapWidth, r.height - y1)
        }
      }
    }
  }

  var firstCellSelected: Boolean = false
    set(value) {
      // Repaints only on a real change.
      if (field != value) {
        field = value; repaint()
      }
    }

  private fun createParagraphAbove() {
    FileDocumentManager.getInstance().getFile(editor.document)?.let { file ->
      if (file is NotebookVirtualFile) {
        val notebook = file.notebook
        notebook.cells.let {
          // An empty notebook has no first cell to insert above, so the click does nothing.
          if (it.isNotEmpty()) {
            NotebookInlayUtils.performCellAction(editor, notebook.cells[0], "ZeppelinInsertCellAboveAction")
          }
        }
      }
    }
  }

  private var mouseOverNewParagraphArea = false

  override fun mouseReleased(e: MouseEvent?) {}
  override fun mouseEntered(e: MouseEvent?) {}
  override fun mouseClicked(e: MouseEvent) {
    // Counts only inside the hovered strip and strictly between 20% and 80% of the width; with
    // width 500, x must lie between 100 and 400.
    if (mouseOverNewParagraphArea && e.x > width * 0.2 && e.x < width * 0.8) {
      createParagraphAbove()
    }
  }

  override fun mouseExited(e: MouseEvent?) {
    if (mouseOverNewParagraphArea) {
      mouseOverNewParagraphArea = false
      repaint(0, height - scale(20), width, height)
    }
  }

  override fun mousePressed(e: MouseEvent?) {}
  override fun mouseMoved(e: MouseEvent) {
    // The hover strip is the bottom 20 scaled pixels; at height 40 and scale 1, y must exceed 20.
    val on = e.y > height - scale(20)
    if (on != mouseOverNewParagraphArea) {
      mouseOverNewParagraphArea = on
      repaint(0, height - scale(20), width, height)
    }
  }

  override fun mouseDragged(e: MouseEvent?) {}

  override fun paintComponent(g: Graphics) {
    // Works on a copy so the hint and font changes below stay off the caller's Graphics; disposed
    // at the end.
    val g2d = g.create() as Graphics2D
    val h = height / 2
    if (InlaysConfig.getInstance().highlightSelectedCell && firstCellSelected) {
      g2d.color = SELECTED_CELL_COLOR
      g2d.fillRect(0, height - h, width, h)
      g2d.color = editor.backgroundColor
      g2d.fillRect(0, 0, width, height - h + 1)
    } else {
      g2d.color = editor.backgroundColor
      g2d.fillRect(0, 0, width, height)
    }
    if (mouseOverNewParagraphArea) {
      val metrics = FontInfo.getFontMetrics(font, g2d.fontRenderContext)

      val vector = g2d.font.createGlyphVector(g2d.fontRenderContext, newParagraphHint)
      val bounds = vector.visualBounds

      // Splits the separator at the label's width so the line stops short of the text on both
      // sides.
      val w = width / 2
      val hw2 = (bounds.width / 2).toInt()
      if (InlaysConfig.getInstance().drawSeparatorLine) {
        g2d.color = editor.colorsScheme.getColor(EditorColors.RIGHT_MARGIN_COLOR)
        g2d.drawLine(0, h, w - hw2, h)
        g2d.drawLine(w + hw2, h, width, h)
      }

      val newParagraphButtonRadius = 8
      val hOffset = 6
      val vOffset = 3
      val xPos = (width / 2 - bounds.width / 2).toInt()
      // Example: height 40, text height 10, descent 3 gives yPos 24, and buttonHeight 15 ends the
      // button at 39.
      val yPos = (height - bounds.height - metrics.descent).toInt() - vOffset
      val buttonWidth = bounds.width.toInt() + hOffset * 2
      val buttonHeight = bounds.height.toInt() + vOffset * 2 - 1
      g.color = editor.backgroundColor
      g.fillRoundRect(xPos - hOffset, yPos, buttonWidth, buttonHeight, newParagraphButtonRadius, newParagraphButtonRadius)
      g.color = editor.colorsScheme.getColor(EditorColors.RIGHT_MARGIN_COLOR)
      g.drawRoundRect(xPos - hOffset, yPos, buttonWidth, buttonHeight, newParagraphButtonRadius, newParagraphButtonRadius)
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
      val component = editor.component
      g2d.font = component.font
      g2d.color = JBUI.CurrentTheme.Link.linkColor()
      // x = w - hw2 centres the text; its baseline sits half a text-height above the bottom edge.
      g2d.drawString(newParagraphHint, w - hw2, height - (bounds.height / 2).toInt())
    } else if (InlaysConfig.getInstance().drawSeparatorLine) {
      g2d.color = editor.colorsScheme.getColor(EditorColors.RIGHT_MARGIN_COLOR)
      g2d.drawLine(0, h, width, h)
    }
    g2d.dispose()
  }
}
