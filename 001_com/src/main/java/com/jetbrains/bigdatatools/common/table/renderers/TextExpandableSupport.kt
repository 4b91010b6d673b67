/*
 * Shows the string in `text` in a read-only, word-wrapped popup at `point`, and registers itself
 * as the Expandable of the source component. expand() builds the content with prepare(), sizes it
 * and opens it. collapse() cancels the popup, and the cancel callback clears `popup`, which is the
 * state isExpanded() reads. Any ancestor or component event on the source collapses an open popup.
 * Callers set `text` and `point` before calling expand().
 */
package com.jetbrains.bigdatatools.common.table.renderers

import com.intellij.icons.AllIcons
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Pair
import com.intellij.ui.ComponentUtil
import com.intellij.ui.Expandable
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.fields.ExpandableSupport
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Dimension
import java.awt.Point
import java.awt.event.ActionListener
import java.awt.event.ComponentListener
import java.awt.event.KeyEvent
import java.beans.EventHandler
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.KeyStroke
import javax.swing.ScrollPaneConstants
import javax.swing.event.AncestorListener

class TextExpandableSupport(private val source: JComponent) : Expandable {
  /**
   * Non-null exactly while a popup is shown: expand() sets it and the cancel callback clears it.
   */
  private var popup: JBPopup? = null
  var text: String? = null
  /**
   * Taken as a screen location when expand() shows the popup, so changing it later only affects
   * the next expand().
   */
  var point = Point()

  init {
    source.putClientProperty(Expandable::class.java, this)
    // EventHandler without a listener method name routes every method of these listeners to
    // collapse(). Moving, resizing, hiding or re-parenting the source therefore closes the popup.
    source.addAncestorListener(EventHandler.create(AncestorListener::class.java, this, "collapse"))
    source.addComponentListener(EventHandler.create(ComponentListener::class.java, this, "collapse"))
  }

  override fun isExpanded(): Boolean = popup != null

  override fun collapse() {
    popup?.cancel()
  }

  override fun expand() {
    // Does nothing while a popup is already open or while the source is disabled.
    if (popup != null) return
    if (!source.isEnabled()) return

    val content = prepare(source)
    val component = content.contentComponent
    val size = component.preferredSize
    // Keeps the popup at least twice the source's height. A 20 px source with a 30 px preferred
    // height gets 40 px.
    if (size.height < 2 * source.height) {
      size.height = 2 * source.height // increase height if small
    }
    component.preferredSize = size
    popup = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(component, content.focusableComponent)
      .setMayBeParent(true)
      .setFocusable(true)
      .setRequestFocus(true)
      .setResizable(true)
      .setMovable(true)
      .setLocateByContent(true)
      .setCancelOnWindowDeactivation(false)
      .setKeyboardActions(listOf(Pair.create(ActionListener {
                                               collapse()
                                               // After closing, sends Ctrl+Enter again as a key
                                               // press from the source to its window, so the
                                               // window's own handling of that shortcut still runs.
                                               ComponentUtil.getWindow(source)?.dispatchEvent(
                                                 KeyEvent(source, KeyEvent.KEY_PRESSED,
                                                          System.currentTimeMillis(),
                                                          KeyEvent.CTRL_DOWN_MASK,
                                                          KeyEvent.VK_ENTER, '\r')
                                               )
                                             },
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK))))
      .setCancelCallback {
        try {
          // Clearing the reference makes isExpanded() return false and lets expand() open a new
          // popup.
          popup = null
          true
        }
        catch (ignore: Exception) {
          false
        }
      }
      .createPopup()
    popup!!.show(RelativePoint(point))
  }

  protected fun prepare(field: JComponent): Content {
    val font = field.font
    val metrics = font?.let { field.getFontMetrics(it) }
    val height = metrics?.let { it.height } ?: 16
    // The default size is 32 by 16 line heights. Without font metrics a 16 px line gives 512 by
    // 256 before insets are added.
    val size = Dimension(height * 32, height * 16)

    val area = JTextArea(text)
    area.putClientProperty(Expandable::class.java, area)
    area.isEditable = false
    area.font = font
    area.wrapStyleWord = true
    area.lineWrap = true

    val label = ExpandableSupport.createLabel(createCollapseExtension())
    label.border = JBUI.Borders.empty(5, 0, 5, 5)
    val pane = JBScrollPane(area)
    // The collapse label is the scroll bar's leading component, so keeping the bar always visible
    // keeps the label shown.
    pane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
    pane.verticalScrollBar.add("JB_SCROLL_BAR_LEADING_COMPONENT", label)
    pane.verticalScrollBar.background = area.background

    // The field's insets enlarge the preferred size and become the viewport's empty border, so the
    // text keeps the field's padding.
    val insets = field.insets
    JBInsets.addTo(size, insets)
    JBInsets.addTo(size, pane.insets)
    pane.preferredSize = size
    pane.viewportBorder = if (insets != null) BorderFactory.createEmptyBorder(
      insets.top, insets.left, insets.bottom,
      insets.right
    ) else BorderFactory.createEmptyBorder()

    return object : Content {
      override val contentComponent: JComponent
        get() = pane

      override val focusableComponent: JComponent
        get() = area

    }
  }

  /**
   * Collapse icon with a hover variant, whose tooltip shows the shortcut of
   * CollapseExpandableComponent; clicking it collapses the popup.
   */
  private fun createCollapseExtension(): ExtendableTextComponent.Extension {
    return ExtendableTextComponent.Extension.create(
      AllIcons.General.CollapseComponent, AllIcons.General.CollapseComponentHover,
      KeymapUtil.createTooltipText(MessagesBundle.message("rfs.editor.collapse"), "CollapseExpandableComponent")) {
      collapse()
    }
  }

  protected interface Content {
    val contentComponent: JComponent

    val focusableComponent: JComponent

  }

}
