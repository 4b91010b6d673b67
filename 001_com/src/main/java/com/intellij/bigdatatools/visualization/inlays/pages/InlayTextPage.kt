/*
 * Shows text read-only and unwrapped, in a monospaced font, inside a transparent scroll pane whose
 * height is capped. The size is set once, from the text given to the constructor.
 */
package com.intellij.bigdatatools.visualization.inlays.pages

import com.intellij.bigdatatools.visualization.inlays.InlayDimensions
import com.intellij.bigdatatools.visualization.utils.VisMessagesBundle
import com.intellij.openapi.project.Project
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.JScrollPane
import javax.swing.JTextArea
import kotlin.math.min

/** A text result of a paragraph; an error's text is shown in the error color. */
class InlayTextPage(project: Project, text: String, val isError: Boolean) : InlayStandalonePage(project) {
  val textArea = JTextArea(text).apply {
    isEditable = false
    // Without wrapping, long lines scroll sideways, which is why the scroll pane's height adds the
    // horizontal bar's height.
    lineWrap = false
    isOpaque = false
    // Only the family changes to monospaced; the area's default size is kept.
    font = Font(Font.MONOSPACED, Font.PLAIN, font.size)
    if (isError) foreground = Color.RED
  }

  override val title: String
    get() = VisMessagesBundle.message(if (isError) "page.title.error" else "page.title.text")

  override val contentType: InlayPageContentType
    get() = InlayPageContentType.TEXT

  /**
   * The first line that is not blank, or "" when there is none; "\n  \nFoo\nBar" gives "Foo".
   */
  override val collapsedDescription: String
    get() = textArea.text.lineSequence().firstOrNull { it.isNotBlank() } ?: ""

  /**
   * Declared after textArea because its initializer reads it, and properties initialize in
   * declaration order.
   */
  override val component = JScrollPane(textArea).apply {
    isOpaque = false
    viewport.isOpaque = false
    border = BorderFactory.createEmptyBorder()
    // A 40-pixel text with a 15-pixel bar gives 55. Past defaultHeight the height stays at
    // defaultHeight and the text scrolls.
    val height = textArea.preferredSize.height + horizontalScrollBar.preferredSize.height
    preferredSize = Dimension(textArea.preferredSize.width, min(height, InlayDimensions.defaultHeight))
  }
}
