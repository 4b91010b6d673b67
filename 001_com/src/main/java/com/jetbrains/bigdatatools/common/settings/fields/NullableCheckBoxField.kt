/*
 * Edits a nullable Boolean property with a check box, labelled from key.label unless
 * doNotCreateLabel is set. Its initial state comes from initSettings, and a stored null shows as
 * unchecked. isModified treats a stored null the same as false, so opening and applying an
 * unchanged box never reports a change.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.components.JBCheckBox
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.SwingConstants
import kotlin.reflect.KMutableProperty1

class NullableCheckBoxField<D : ConnectionData>(
  private val prop: KMutableProperty1<D, Boolean?>,
  key: ModificationKey,
  initSettings: D,
  doNotCreateLabel: Boolean = false,
) : WrappedComponent<D>(key) {
  /**
   * With doNotCreateLabel the box has no text.
   */
  val checkBoxField: JBCheckBox = if (!doNotCreateLabel) {
    JBCheckBox(key.label).apply {
      horizontalTextPosition = SwingConstants.RIGHT
      isSelected = prop.get(initSettings) ?: false
    }
  }
  else {
    JBCheckBox().apply {
      isSelected = prop.get(initSettings) ?: false
    }
  }

  // an unchecked box is stored as null rather than false
  override fun apply(conn: D) {
    prop.set(conn, if (value) true else null)
  }

  override val value: Boolean
    get() = checkBoxField.isSelected

  override val component = checkBoxField

  override fun isModified(conn: D): Boolean {
    val dataValue = prop.get(conn)
    // A stored null or false with the box unchecked gives false; a stored null or false with the
    // box checked gives true, and so does a stored true with the box unchecked.
    return if (dataValue == null && !value) false else dataValue != value
  }
}
