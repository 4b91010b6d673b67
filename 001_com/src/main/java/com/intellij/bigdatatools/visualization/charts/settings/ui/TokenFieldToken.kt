/*
 * A base Swing token: a transparent BorderLayout panel that paints its own rounded background and
 * switches to the focus color while the mouse is over it. The closeable flag adds or removes a
 * remove button on the line-end side, and that button's action detaches the token from its parent
 * TokenField. createLabelToken builds a plain text token, while subclasses put their own content
 * in the center.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.JLabel
import javax.swing.JPanel

open class TokenFieldToken : JPanel(BorderLayout()), MouseListener {
  var closeable: Boolean = false
    set(value) {
      if (field == value)
        return
      if (!value) {
        (layout as BorderLayout).getLayoutComponent(BorderLayout.LINE_END)?.let { remove(it) }
        revalidate()
        repaint()
        field = value
        return
      }

      val remove = object : DumbAwareAction(ChartMessagesBundle.message("token.action.remove"),
                                            null,
                                            AllIcons.Actions.CloseDarkGrey) {
        override fun actionPerformed(e: AnActionEvent) {
          (parent as? TokenField)?.let { field ->
            field.remove(this@TokenFieldToken)
            field.revalidate()
            field.repaint()
          }
        }
      }
      @Suppress("UnstableApiUsage")
      val test = ActionButton(remove, null, "TokeField", Dimension(0, 0))
      test.setLook(TokenActionButtonLook.TOKEN_LOOK)
      add(test, BorderLayout.LINE_END)
      field = value
    }

  companion object {
    fun createLabelToken(text: String): TokenFieldToken {
      return TokenFieldToken().apply {
        val label = JLabel(text).apply {
          border = IdeBorderFactory.createEmptyBorder(JBInsets(2, 10, 2, 10))
        }
        add(label, BorderLayout.CENTER)
      }
    }

    /**
     * Corner arc size for fillRoundRect, scaled once when the companion is first loaded.
     */
    private val radius = JBUIScale.scale(6)
  }

  init {
    // Not opaque, so Swing paints the parent behind the rounded corners that paintComponent leaves
    // uncovered.
    isOpaque = false
    addMouseListener(this)
  }

  /**
   * Only enter and exit drive the hover state; the other listener methods stay empty.
   */
  override fun mousePressed(e: MouseEvent?) {
  }

  override fun mouseReleased(e: MouseEvent?) {
  }

  override fun mouseClicked(e: MouseEvent?) {
  }

  private var mouseOver = false
  override fun mouseEntered(e: MouseEvent?) {
    mouseOver = true
    repaint()
  }

  override fun mouseExited(e: MouseEvent?) {
    mouseOver = false
    repaint()
  }

  override fun paintComponent(g: Graphics) {
    // Draws on a copy so the hints and color do not carry over to the caller's Graphics; dispose
    // in finally releases it even if painting throws.
    val g2 = g.create() as Graphics2D
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
      g2.color = if (mouseOver) JBUI.CurrentTheme.Focus.focusColor() else JBUI.CurrentTheme.TabbedPane.FOCUS_COLOR
      g2.fillRoundRect(0, 0, width, height, radius, radius)
    }
    finally {
      g2.dispose()
    }
  }
}
