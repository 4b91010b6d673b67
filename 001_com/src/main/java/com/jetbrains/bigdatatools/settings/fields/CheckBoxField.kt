/*
 * Binds a Boolean property to a checkbox. The box starts from initSettings, value is its current
 * selection, apply writes that into a connection, and isModified compares it with that
 * connection's stored value.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.ui.components.JBCheckBox
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.SwingConstants
import kotlin.reflect.KMutableProperty1

/**
 * CheckBoxField is simple wrapper for [JBCheckBox] providing boolean values and storing them into the settings using the given property
 */
class CheckBoxField<D : ConnectionData>(private val prop: KMutableProperty1<D, Boolean>,
                                        key: ModificationKey,
                                        initSettings: D,
                                        doNotCreateLabel: Boolean = false) : WrappedComponent<D>(key) {

  override val value: Boolean
    get() = checkBoxField.isSelected
  override val component: JBCheckBox
    get() = checkBoxField

  /**
   * With doNotCreateLabel the box has no text; otherwise it shows key.label to the right of the
   * box. Both branches start from initSettings.
   */
  val checkBoxField: JBCheckBox =
    if (doNotCreateLabel) JBCheckBox().apply { isSelected = prop.get(initSettings) }
    else JBCheckBox(key.label).apply {
      horizontalTextPosition = SwingConstants.RIGHT
      isSelected = prop.get(initSettings)
    }

  override fun apply(conn: D) {
    prop.set(conn, value)
  }

  /**
   * Unlike the initial state, this compares against the given conn, not initSettings.
   */
  override fun isModified(conn: D): Boolean = prop.get(conn) != checkBoxField.isSelected
}
