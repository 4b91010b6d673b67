/*
 * Binds a boolean property to a RadioCheckBox that shows one label for true and another for false.
 * It extends WrappedComponent directly, so it gets no separate name label, and addItemListener
 * reports each switch to the caller.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.ui.components.RadioCheckBox
import org.jetbrains.annotations.Nls
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty1

class RadioCheckBoxField<D : ConnectionData>(private val prop: KMutableProperty1<D, Boolean>,
                                             key: ModificationKey,
                                             initSettings: D,
                                             @Nls checkedLabel: String,
                                             @Nls uncheckedLabel: String) : WrappedComponent<D>(key) {
  /**
   * Starts from the stored flag, so isModified stays false until the user flips it.
   */
  private val radioCheckBox = RadioCheckBox(checkedLabel, uncheckedLabel).apply { setSelected(prop.get(initSettings)) }

  override val component: JPanel
    get() = radioCheckBox.component

  override val value: Boolean
    get() = radioCheckBox.getValue()

  fun addItemListener(listener: () -> Unit) {
    radioCheckBox.addItemListener(object : ChangeListener {
      override fun onChange() = listener()
    })
  }

  override fun apply(conn: D) = prop.set(conn, value)

  override fun isModified(conn: D): Boolean = prop.get(conn) != value
}
