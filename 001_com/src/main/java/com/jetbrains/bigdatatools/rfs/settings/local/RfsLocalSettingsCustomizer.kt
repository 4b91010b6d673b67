/*
 * Builds the settings panel for a local connection. Two fields are bound to the given connection:
 * one edits the shared name, and one with a browse control edits rootPath. The panel then lays out
 * one row for each named field.
 */
package com.jetbrains.bigdatatools.rfs.settings.local

import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedNamedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel

class RfsLocalSettingsCustomizer(private val conn: RfsLocalConnectionData) : SettingsPanelCustomizer<RfsLocalConnectionData>() {
  override fun getDefaultFields(): List<WrappedComponent<in RfsLocalConnectionData>> {
    return listOf(
      StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, conn),
      BrowseTextField(RfsLocalConnectionData::rootPath, CommonSettingsKeys.ROOT_PATH_KEY, conn, "Driver root")
    )
  }

  /**
   * Lays out the fields passed in rather than calling getDefaultFields, and does not use its conn
   * argument. Only WrappedNamedComponent fields get a row, and any other kind is left out.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in RfsLocalConnectionData>>, conn: RfsLocalConnectionData) = MigPanel().apply {
    fields.filterIsInstance<WrappedNamedComponent<*>>().forEach { row(it) }
  }
}
