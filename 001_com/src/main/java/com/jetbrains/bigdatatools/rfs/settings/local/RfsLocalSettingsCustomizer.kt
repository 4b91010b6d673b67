package com.jetbrains.bigdatatools.rfs.settings.local

import com.jetbrains.bigdatatools.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.settings.fields.WrappedComponent

class RfsLocalSettingsCustomizer : SettingsPanelCustomizer<RfsLocalConnectionData>() {
  override fun getDefaultFields(conn: RfsLocalConnectionData): List<WrappedComponent<in RfsLocalConnectionData>> {
    // Name comes first, then the root path. Each field is bound to conn through a property
    // reference, and name comes from the shared ConnectionData.
    return listOf(
      StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, conn),
      BrowseTextField(RfsLocalConnectionData::rootPath, CommonSettingsKeys.ROOT_PATH_KEY, conn, "Driver root")
    )
  }
}
