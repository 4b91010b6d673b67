/*
 * A button-style selector: the viewer's button shows the current selection, and pressing it opens
 * a popup listing every model element, each rendered by a component from supplier. Clicking an
 * element's component stores it in selectedItem, which refreshes the viewer, closes the popup and
 * notifies the item listeners kept in the inherited listenerList. The popup field is non-null only
 * while a popup is open, which stops a second one from being stacked.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.ScreenUtil
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.scale.JBUIScale
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.ItemSelectable
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListModel
import kotlin.math.min

class RichComboBox<E : Any>(private val model: ListModel<E>,
                            private val viewer: RichItemEditor<E>,
                            private val supplier: (E) -> RichItem<E>) : JComponent(), ItemSelectable {
  var popup: JBPopup? = null

  /**
   * Assigning here only updates the viewer; item listeners hear only about clicks made in the
   * popup.
   */
  var selectedItem: E? = null
    set(value) {
      field = value
      viewer.setData(field)
    }

  init {
    layout = BorderLayout()
    val component = viewer.component
    add(component, BorderLayout.CENTER)
    component.addActionListener {
      showPopup()
    }
  }

  override fun getSelectedObjects(): Array<Any> {
    return arrayOf(selectedItem ?: return emptyArray())
  }

  override fun addItemListener(l: ItemListener) {
    listenerList.add(ItemListener::class.java, l)
  }

  override fun removeItemListener(l: ItemListener) {
    listenerList.remove(ItemListener::class.java, l)
  }

  private fun showPopup() {
    if (popup != null)
      return
    val panel = JPanel()
    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
    // Item components are built anew from the model on every opening, so model changes appear the
    // next time the popup opens; a 5-pixel scaled gap separates neighbours.
    for (ind in 0 until model.size) {
      if (ind != 0)
        panel.add(Box.createRigidArea(Dimension(0, JBUIScale.scale(5))))
      val item = model.getElementAt(ind)
      val element = supplier(item)
      val component = element.component
      component.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
          selectedItem = item
          popup?.closeOk(e)
          // Fired after the selection is stored and the popup is closed, so listeners read the new
          // selectedItem.
          fireItemStateChanged(ItemEvent(this@RichComboBox, ItemEvent.ITEM_STATE_CHANGED, selectedItem, ItemEvent.SELECTED))
        }
      })
      panel.add(component)
    }
    val scrollPane = JBScrollPane(panel)
    // Height is capped at a third of the screen holding this component, so a 900-pixel list on a
    // 1080-pixel screen gets 360 and scrolls.
    scrollPane.preferredSize = Dimension(panel.preferredSize.width, min(panel.preferredSize.height, ScreenUtil.getScreenRectangle(this).height / 3))

    val componentPopupBuilder = JBPopupFactory.getInstance().createComponentPopupBuilder(scrollPane, this)
    componentPopupBuilder.setResizable(true)
    componentPopupBuilder.setFocusable(true)
    componentPopupBuilder.addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) {
        // Clearing the field on any close, by click or dismissal, lets the next button press open
        // a fresh popup.
        popup = null
      }
    })
    val newPopup = componentPopupBuilder.createPopup()
    newPopup.showUnderneathOf(this)
    popup = newPopup
  }

  private fun fireItemStateChanged(e: ItemEvent) {
    // Listener list holds (class, listener) pairs; notify in reverse order of registration
    val listeners = listenerList.listenerList
    for (i in listeners.size - 2 downTo 0 step 2) {
      if (listeners[i] === ItemListener::class.java)
        (listeners[i + 1] as ItemListener).itemStateChanged(e)
    }
  }

  interface RichItem<T> {
    val component: Component
    fun setData(data: T?)
  }

  interface RichItemEditor<T> {
    val component: JButton
    fun setData(data: T?)
  }
}
