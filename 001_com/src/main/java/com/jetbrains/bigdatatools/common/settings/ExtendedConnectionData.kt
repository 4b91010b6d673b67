/*
 * Connection data that adds a plugin id, an fqn string and a free-form string map to the base
 * fields.
 */
package com.jetbrains.bigdatatools.common.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

data class ExtendedConnectionData(
  var pluginId: String = "",
  var fqn: String = "",
  var extended: MutableMap<String, String> = mutableMapOf()
) : ConnectionData() {

  /**
   * Delegates to the base copy and returns this typed as the subclass; the three fields declared
   * here are left untouched.
   */
  override fun copyFrom(other: ConnectionData): ExtendedConnectionData {
    super.copyFrom(other)
    return this
  }
}
