/*
 * Builds the Linode connection settings form on top of the shared S3-compatible customizer, adding
 * a region drop-down. The panel stacks the name, region, bucket chooser, access and secret keys
 * and proxy block, with separators between the groups.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedDropDownList
import com.jetbrains.bigdatatools.common.ui.MigPanel

class LinodeSettingsCustomizer(connectionData: LinodeConnectionData, uiDisposable: Disposable) :
  S3CompatibleSettingsCustomizer<LinodeConnectionData>(connectionData, uiDisposable) {

  /**
   * Drop-down offering the LinodeRegions values and bound to the connection's region property.
   */
  private val regions = WrappedDropDownList(LinodeConnectionData::region, LinodeRegions.values(),
    HdfsSettingsConst.S3_REGION_KEY,
    connectionData)

  override fun getDefaultComponent(fields: List<WrappedComponent<in LinodeConnectionData>>,
    conn: LinodeConnectionData): MigPanel {
    return MigPanel().apply {
      row(nameField)
      separatorRow()
      shortRow(regions)
      separatorRow()
      addBucketChooserPanel(this)
      separatorRow()
      row(accessKey)
      row(secretKey)
      separatorRow()
      block(proxyPanel.create())
    }
  }

  override fun getDefaultFields(): List<WrappedComponent<in LinodeConnectionData>> {
    // Appends the region drop-down to the inherited default fields.
    return super.getDefaultFields() + regions
  }
}
