/*
 * Connection data plus a plugin id, a name and an insertion-ordered string map.
 */
package com.jetbrains.bigdatatools.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

data class ExtendedConnectionData(var pluginId: String = "",
                                  var fqn: String = "",
                                  var extended: MutableMap<String, String> = LinkedHashMap()) : ConnectionData() {
  /**
   * Copies only the base fields, so the three added properties keep their current values.
   */
  override fun copyFrom(other: ConnectionData): ExtendedConnectionData {
    super.copyFrom(other)
    return this
  }
}
