/*
 * A Swing list of saved items backed by a caller-owned mutable list. `save` appends to both the
 * backing list and the list model so they stay in step. The Save button asks `currentConfig` for
 * the item to store and does nothing while it is null. A double click passes the selected item to
 * `onApply`, which is a no-op until `setOnApply` is called.
 */
package com.jetbrains.bigdatatools.kafka.common.editor

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.ListCellRenderer

/**
 * A list of saved configurations: "Save" stores the current one, a double click applies the chosen one.
 */
open class Presets<T>(private val config: MutableList<T>, renderer: ListCellRenderer<in T>) : Disposable {
  /**
   * The model is filled once at construction, so items added to `config` elsewhere afterwards are
   * not shown.
   */
  private val model = DefaultListModel<T>().apply { config.forEach { addElement(it) } }
  private val list = JBList(model).apply { cellRenderer = renderer }
  private var onApply: (T) -> Unit = {}
  var currentConfig: (() -> T)? = null

  val component: JPanel = JPanel(BorderLayout()).apply {
    add(JBScrollPane(list), BorderLayout.CENTER)
    add(JButton("Save").apply { addActionListener { currentConfig?.invoke()?.let { save(it) } } }, BorderLayout.SOUTH)
  }

  init {
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // Only double clicks apply an item, and only when something is selected.
        if (e.clickCount == 2) list.selectedValue?.let { onApply(it) }
      }
    })
  }

  fun setOnApply(action: (T) -> Unit) {
    onApply = action
  }

  fun save(item: T) {
    config.add(item)
    model.addElement(item)
  }

  override fun dispose() = Unit
}
