/*
 * Builds the settings form for a Tencent COS connection. It adds a region drop-down, an appid text
 * field and a three-state versioning checkbox to the base S3-compatible fields. Each widget is
 * bound to a property of the connection data through a property reference and a ModificationKey.
 * getDefaultFields lists the widgets the base class tracks. getDefaultComponent and
 * additionalFields lay out the main and advanced sections.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.settings

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortChangeListener
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortProvider
import com.jetbrains.bigdatatools.common.settings.fields.NullableCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedDropDownList
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleSettingsCustomizer
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class TencentCosSettingsCustomizer(connectionData: TencentCosConnectionData,
                                   uiDisposable: Disposable) : S3CompatibleSettingsCustomizer<TencentCosConnectionData>(connectionData,
                                                                                                                        uiDisposable),
                                                               HostAndPortProvider {
  /**
   * Edits region by id and shows REGIONS; when the stored id matches no entry, the first region is
   * the fallback.
   */
  private val endpoint = WrappedDropDownList(TencentCosConnectionData::region, TencentCosConnectionData.REGIONS, REGION, connectionData,
                                             TencentCosConnectionData.REGIONS.first())

  /**
   * Stays null until the user chooses a value, so an untouched box can be told apart from an
   * explicit off.
   */
  private val showVersioning = NullableCheckBoxField(TencentCosConnectionData::showVersions, SHOW_VERSIONING, connectionData)

  /**
   * Adds placeholder text and a tooltip to the plain string field, both from the Tencent bundle.
   */
  private val appidField = StringNamedField(TencentCosConnectionData::appid, APPID, connectionData).apply {
    emptyText = TencentCosMessagesBundle.message("settings.appid.empty.text")
    textComponent.toolTipText = TencentCosMessagesBundle.message("settings.appid.tooltip")
  }


  override fun getDefaultFields(): List<WrappedComponent<in TencentCosConnectionData>> {
    // The base basicFields come first, and the three COS-specific widgets are appended after them.
    return basicFields + listOf(endpoint, appidField, showVersioning)
  }

  override fun getDefaultComponent(fields: List<WrappedComponent<in TencentCosConnectionData>>,
                                   conn: TencentCosConnectionData): MigPanel {
    // The main section reads top to bottom as: name, region in a short row, bucket chooser, a
    // separator, then appid and the key pair.
    val panel = MigPanel()

    panel.row(nameField)
    panel.shortRow(endpoint)
    addBucketChooserPanel(panel)
    panel.separatorRow()
    panel.row(appidField)
    panel.row(accessKey)
    panel.row(secretKey)

    return panel
  }

  /**
   * The advanced section holds only the base operation timeout and the versioning checkbox.
   */
  override fun MigPanel.additionalFields() {
    row(operationTimeout)
    row(showVersioning.component)
  }

  override fun registerChangeListener(listener: HostAndPortChangeListener) {
  }

  /**
   * The ModificationKey labels identify each field's changes; the region label is taken from the
   * HDFS bundle instead of the Tencent one.
   */
  companion object {
    val REGION = ModificationKey(HdfsMessagesBundle.message("settings.alibaba.region"))
    val APPID = ModificationKey(TencentCosMessagesBundle.message("settings.appid"))
    val SHOW_VERSIONING = ModificationKey(MessagesBundle.message("settings.show.special.icon.for.versioned.bucket"))
  }
}
