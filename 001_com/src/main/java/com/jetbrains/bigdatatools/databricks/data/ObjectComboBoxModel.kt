/*
 * Adapts an ObjectDataModel to a Swing combo box, optionally putting a null entry before the
 * source items. It registers itself as a listener on the source when constructed and reports every
 * source change as a whole-list contents change. It stays registered until dispose is called.
 */
package com.jetbrains.bigdatatools.databricks.data

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import javax.swing.AbstractListModel
import javax.swing.ComboBoxModel

class ObjectComboBoxModel<T : RemoteInfo>(private val source: ObjectDataModel<T>) : AbstractListModel<T>(), ComboBoxModel<T>, DataModelListener, Disposable {
  init {
    source.addListener(this)
  }

  override fun getSize() = source.getSize() + if (allowNullValue) 1 else 0
  /**
   * With allowNullValue set, index 0 is null and index 1 maps to source[0].
   */
  override fun getElementAt(index: Int): T? = if (!allowNullValue) source[index] else if (index == 0) null else source[index - 1]

  override fun onChanged() {
    fireContentsChanged(this, -1, -1)
  }

  var allowNullValue: Boolean = false

  private var selectedObject: Any? = null

  // implements javax.swing.ComboBoxModel
  override fun setSelectedItem(anObject: Any?) {
    // Fires only when the selection actually changes, compared by equals.
    if ((selectedObject != null && selectedObject != anObject || selectedObject == null && anObject != null)) {
      selectedObject = anObject
      fireContentsChanged(this, -1, -1)
    }
  }

  override fun getSelectedItem(): Any? {
    return selectedObject
  }

  override fun dispose() = source.removeListener(this)
}
