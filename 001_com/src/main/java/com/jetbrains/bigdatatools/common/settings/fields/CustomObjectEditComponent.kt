/*
 * Shows a link with the given title that runs runDialog on the current value and keeps what it
 * returns. A null result leaves the value unchanged. The value starts from the property on
 * initSettings and counts as modified when it is not equal to the connection's value. apply writes
 * it back to the connection.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.components.ActionLink
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlin.reflect.KMutableProperty1
import org.jetbrains.annotations.Nls

class CustomObjectEditComponent<D : ConnectionData, E>(private val prop: KMutableProperty1<D, E>,
                                                       key: ModificationKey,
                                                       @Nls title: String,
                                                       initSettings: D,
                                                       runDialog: (E) -> E?) : WrappedComponent<D>(key) {
  private val actionLink = ActionLink(title) {
    curValue = runDialog(curValue) ?: return@ActionLink
  }
  /**
   * The link is created before this line, but its lambda reads curValue only when clicked, after
   * construction has finished.
   */
  private var curValue = prop.get(initSettings)

  override val component = actionLink
  override val value: E
    get() = curValue

  override fun isModified(conn: D): Boolean {
    return prop.get(conn) != value
  }

  override fun apply(conn: D) {
    prop.set(conn, value)
  }
}
