/*
 * Builds the MinIO connection form on top of the shared S3-compatible customizer, adding an
 * endpoint text field bound to the connection's endpoint. The layout shows the name, endpoint,
 * bucket chooser, access and secret keys and proxy block, and has no region field. The endpoint
 * field is appended to the inherited default fields.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class MinioSettingsCustomizer(connectionData: MinioConnectionData, uiDisposable: Disposable) :
  S3CompatibleSettingsCustomizer<MinioConnectionData>(connectionData, uiDisposable) {
  /**
   * The validator yields the url.format.error message when BdtUrlUtils rejects the text and null
   * when it accepts it, so only malformed URLs are flagged.
   */
  private val endpoint = StringNamedField(MinioConnectionData::endpoint, HdfsSettingsConst.MINIO_ENDPOINT, connectionData).withValidator(
    uiDisposable) {
    val isValid = BdtUrlUtils.isValidUrl(it)
    if (!isValid) MessagesBundle.message("url.format.error") else null
  }

  override fun getDefaultComponent(fields: List<WrappedComponent<in MinioConnectionData>>, conn: MinioConnectionData): MigPanel {
    return MigPanel().apply {
      row(nameField)
      separatorRow()
      row(endpoint)
      separatorRow()
      addBucketChooserPanel(this)
      separatorRow()
      row(accessKey)
      row(secretKey)
      separatorRow()
      block(proxyPanel.create())
    }
  }

  override fun getDefaultFields(): List<WrappedComponent<in MinioConnectionData>> {
    return super.getDefaultFields() + endpoint
  }
}
