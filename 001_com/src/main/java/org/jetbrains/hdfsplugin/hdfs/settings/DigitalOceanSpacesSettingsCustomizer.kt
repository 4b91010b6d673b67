/*
 * Builds the edit form for a DigitalOcean Spaces connection on top of the S3-compatible
 * customizer. A region drop-down tied to the endpoint property is added to the inherited fields.
 * The form places it between the name field and the bucket chooser, with the key fields and the
 * proxy panel below.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedDropDownList
import com.jetbrains.bigdatatools.common.ui.MigPanel

class DigitalOceanSpacesSettingsCustomizer(connectionData: DigitalOceanSpacesConnectionData,
                                           uiDisposable: Disposable)
  : S3CompatibleSettingsCustomizer<DigitalOceanSpacesConnectionData>(connectionData, uiDisposable) {

  /**
   * Choices come from DigitalOceanRegions.values(). The list is tied to the endpoint property
   * reference, so writes through it go through the lowercasing setter.
   */
  private val regions = WrappedDropDownList(DigitalOceanSpacesConnectionData::endpoint,
                                            DigitalOceanRegions.values(),
                                            HdfsSettingsConst.S3_REGION_KEY,
                                            connectionData)


  override fun getDefaultComponent(fields: List<WrappedComponent<in DigitalOceanSpacesConnectionData>>,
                                   conn: DigitalOceanSpacesConnectionData): MigPanel {
    // Row order is the on-screen order: name, region, bucket chooser, access key, secret key, then
    // proxy, with separators between groups.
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


  /**
   * The inherited fields come first and the region drop-down is appended, so the list holds the
   * endpoint field as well.
   */
  override fun getDefaultFields(): List<WrappedComponent<in DigitalOceanSpacesConnectionData>> {
    return super.getDefaultFields() + regions
  }
}
