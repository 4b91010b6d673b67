/*
 * Pairs a field with a label taken from its key. addToRow places both in one row with the field
 * filling the width, and isVisible toggles both together.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JLabel

abstract class WrappedNamedComponent<D : ConnectionData>(key: ModificationKey) : WrappedComponent<D>(key) {
  /**
   * Lazy so that component, which subclasses define, already exists when the label refers to it.
   */
  val labelComponent: JLabel by lazy { JLabel(key.label).also { it.labelFor = component } }

  override fun addToRow(row: Row) {
    row.cell(labelComponent)
    row.cell(component).align(AlignX.FILL).resizableColumn()
  }

  override var isVisible: Boolean
    get() = component.isVisible
    set(v) {
      component.isVisible = v
      labelComponent.isVisible = v
    }
}
