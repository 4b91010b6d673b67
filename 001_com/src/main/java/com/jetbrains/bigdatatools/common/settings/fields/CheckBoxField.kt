/*
 * Binds a Boolean property of connection data to a checkbox. The box starts checked or unchecked
 * from the initial settings, apply writes its current state back, and isModified compares that
 * state with the stored value.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.components.JBCheckBox
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.SwingConstants

import kotlin.reflect.KMutableProperty1

@Suppress("UnstableApiUsage")
class CheckBoxField<D : ConnectionData>(private val prop: KMutableProperty1<D, Boolean>,
                                        key: ModificationKey,
                                        initSettings: D,
                                        doNotCreateLabel: Boolean = false) : WrappedComponent<D>(key) {

  override fun apply(conn: D) {
    // The value is read from the checkbox at call time.
    prop.set(conn, value)
  }

  /**
   * With doNotCreateLabel the box has no text. Otherwise it shows the key's label to the right of
   * the box.
   */
  val checkBoxField = let {
    if (doNotCreateLabel) {
      JBCheckBox().apply { isSelected = prop.get(initSettings) }
    }
    else {
      JBCheckBox(key.label).apply {
        horizontalTextPosition = SwingConstants.RIGHT
        isSelected = prop.get(initSettings)
      }
    }
  }

  override val component: JBCheckBox
    get() = checkBoxField

  override fun isModified(conn: D) = prop.get(conn) != value

  override val value: Boolean
    get() = checkBoxField.isSelected
}
