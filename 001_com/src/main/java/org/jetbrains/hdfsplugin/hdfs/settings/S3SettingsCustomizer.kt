/*
 * Builds the S3 connection settings form. It binds region, endpoint, authentication, bucket-filter
 * and SSH tunnel controls to an S3ConnectionData, lays them out in MigPanels, and returns them as
 * fields after those of the superclass. Item and change listeners keep visibility consistent: the
 * auth type shows or hides the key fields, the custom-endpoint toggle swaps the region-group
 * selector for endpoint and region inputs, and the region group refills the region list. The init
 * block runs each handler once after registering it, so the first render matches the stored data.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.jetbrains.bigdatatools.common.connection.tunnel.ui.SshTunnelComponent
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortChangeListener
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortProvider
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.NullableCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.RadioCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JLabel
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.models.AwsRegionEntity
import org.com.jetbrains.bigdatatools.aws.common.settings.models.AwsRegionGroup
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsComponentsBuilder
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsCredentialsComponents
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import software.amazon.awssdk.regions.Region

/**
 * Class for configuring S3 driver modal window.
 */
class S3SettingsCustomizer(project: Project,
                           val connectionData: S3ConnectionData,
                           uiDisposable: Disposable) : S3CompatibleSettingsCustomizer<S3ConnectionData>(connectionData,
                                                                                                        uiDisposable), HostAndPortProvider {

  /**
   * Offers only these four authentication types. The auth chooser, profile name and path fields
   * below are taken from this object, so they share its state.
   */
  private val authComponents = AwsCredentialsComponents(connectionData,
                                                        uiDisposable,
                                                        arrayOf(AuthenticationType.DEFAULT,
                                                                AuthenticationType.KEY_PAIR,
                                                                AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE,
                                                                AuthenticationType.ANON))

  /**
   * Its visibility is set in changeVisibilityOfFilterRegion, and its checked value also decides
   * whether regionCombobox is shown.
   */
  private val bucketFilterByRegion = NullableCheckBoxField(S3CompatibleConnectionData::bucketFilterByRegion,
                                                           HdfsSettingsConst.S3_FILTER_BY_REGION, connectionData)

  /**
   * The chooser's value is a String, and updateAuthStatus compares it with AuthenticationType ids.
   */
  @Suppress("UNCHECKED_CAST")
  private val authTypeChooser = authComponents.authTypeChooser as ComboBoxField<S3ConnectionData, String>
  /**
   * Starts with the regions of the stored region's group. changeRegionGroup replaces these items
   * whenever the group changes.
   */
  private val regionCombobox = AwsComponentsBuilder.createRegionComponent(connectionData,
                                                                          AwsRegionGroup.getGroupForRegion(Region.of(connectionData.region)))

  private val regionGroupLabel = JLabel(HdfsMessagesBundle.message("settings.s3.region.group.label"))
  /**
   * This combobox is not bound to connectionData and is not returned by getDefaultFields. It only
   * filters which regions regionCombobox lists.
   */
  private val regionGroupCombobox = ComboBox(AwsRegionGroup.values()).apply {
    isSwingPopup = false
    renderer = CustomListCellRenderer<RenderableEntity> {
      // Entities with a blank title are shown by their id.
      it.title.ifBlank { it.id }
    }
    // The selection is set before the item listener is added, so it does not fire
    // changeRegionGroup. The init block calls that method explicitly instead.
    selectedItem = AwsRegionGroup.getGroupForRegion(Region.of(connectionData.region))
    addItemListener {
      changeRegionGroup()
    }
  }

  /**
   * Passes this class as the HostAndPortProvider, whose registerChangeListener ignores every
   * listener.
   */
  private val tunnelComponent = SshTunnelComponent(project, uiDisposable, connectionData, this)

  /**
   * A true value means a custom endpoint is used. A false value means a region group is chosen.
   */
  private val customEndpointCheckbox = RadioCheckBoxField(S3ConnectionData::useCustomEndpoint,
                                                          HdfsSettingsConst.S3_USE_CUSTOM_ENDPOINT, connectionData,
                                                          HdfsMessagesBundle.message("settings.s3.selection.endpoint"),
                                                          HdfsMessagesBundle.message("settings.s3.region.group"))
  /**
   * Rejects an empty value. It is shown only while the custom endpoint option is selected.
   */
  private val customEndpoint = StringNamedField(S3ConnectionData::customEndpoint,
                                                HdfsSettingsConst.S3_CUSTOM_ENDPOINT, connectionData).withNotEmptyValidator(uiDisposable)

  private val customRegion = StringNamedField(S3ConnectionData::customRegion,
                                              HdfsSettingsConst.S3_CUSTOM_REGION, connectionData).apply {
    emptyText = HdfsMessagesBundle.message("settings.s3.custom.region.hint")
  }

  private val profileName = authComponents.profileName
  private val userCustomConfigPath = authComponents.userCustomConfigPath
  private val profileConfigPath = authComponents.profileConfigPath
  private val profileCredentialsPath = authComponents.profileCredentialsPath

  /**
   * Each listener is registered first and then its handler is called once, so the initial
   * visibility reflects the loaded connection data.
   */
  init {
    authTypeChooser.component.addItemListener { updateAuthStatus() }
    updateAuthStatus()

    customEndpointCheckbox.addItemListener { changeCustomEndpoint() }
    changeCustomEndpoint()
    changeRegionGroup()

    // Filter visibility depends on both the bucket source and the filter checkbox, so a change to
    // either one recomputes it.
    isBucketSourceFromWorkspace.addItemListener { changeVisibilityOfFilterRegion() }
    bucketFilterByRegion.component.addChangeListener { changeVisibilityOfFilterRegion() }
  }

  /**
   * accessKey and secretKey are laid out unconditionally, and updateAuthStatus hides them unless
   * the key-pair type is selected.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in S3ConnectionData>>,
                                   conn: S3ConnectionData) = MigPanel().apply {
    row(nameField)
    block(createEndpointPanel())

    separatorRow()
    addBucketChooserPanel(this)
    setGapLeft(true)
    block(bucketFilterByRegion.component)
    row(regionCombobox)
    setGapLeft(false)

    separatorRow()
    shortRow(HdfsMessagesBundle.message("s3.auth.type"), authTypeChooser.component)
    setGapLeft(true)
    row(accessKey)
    row(secretKey)
    row(profileName)
    // Added with a span-and-wrap constraint instead of row, so it occupies a whole line.
    add(userCustomConfigPath.component, UiUtil.gapLeftSpanXWrap)
    row(profileCredentialsPath)
    row(profileConfigPath)
    row(authComponents.connStatusPanel)
    row(authComponents.actionLink)
    setGapLeft(false)
    separatorRow()
  }


  /**
   * The superclass fields come first and the S3-specific fields are appended after them. Fields
   * missing from this list are not part of the returned set.
   */
  override fun getDefaultFields(): List<WrappedComponent<in S3ConnectionData>> {
    val s3Fields = listOf<WrappedComponent<in S3ConnectionData>>(regionCombobox,
                          customEndpointCheckbox,
                          customEndpoint,
                          customRegion,
                          authTypeChooser,
                          profileName,
                          userCustomConfigPath,
                          profileCredentialsPath,
                          profileConfigPath,
                          tunnelComponent,
                          isBucketSourceFromWorkspace,
                          bucketFilterByRegion)

    return super.getDefaultFields() + s3Fields
  }


  private fun createEndpointPanel(): MigPanel {
    return MigPanel().apply {
      add(customEndpointCheckbox.component, UiUtil.spanXWrap)
      setGapLeft(true)
      row(regionGroupLabel, regionGroupCombobox)
      row(customEndpoint)
      row(customRegion)
      setGapLeft(false)
    }
  }

  private fun updateAuthStatus() {
    val authType = authTypeChooser.value
    // Only the KEY_PAIR id shows both keys. DEFAULT, PROFILE_FROM_CREDENTIALS_FILE and ANON hide
    // them.
    accessKey.isVisible = authType == AuthenticationType.KEY_PAIR.id
    secretKey.isVisible = accessKey.isVisible

    authComponents.updateVisibility()
  }

  private fun changeCustomEndpoint() {
    val isCustomEnabled = customEndpointCheckbox.value

    customEndpoint.isVisible = isCustomEnabled
    customRegion.isVisible = isCustomEnabled
    regionGroupCombobox.isVisible = !isCustomEnabled
    regionGroupLabel.isVisible = !isCustomEnabled

    // The region filter is hidden whenever a custom endpoint is enabled, so toggling the endpoint
    // must also recompute the filter.
    changeVisibilityOfFilterRegion()
  }

  override fun registerChangeListener(listener: HostAndPortChangeListener) {
    // No need it for non-hostPort settings
  }

  /**
   * For example, if the bucket source is the workspace, the custom endpoint is off and the filter
   * is checked, both the filter and the region combobox appear. If the filter is unchecked, only
   * the filter appears. If the custom endpoint is on, both are hidden.
   */
  private fun changeVisibilityOfFilterRegion() = bucketFilterByRegion.run {
    val isEnable = isBucketSourceFromWorkspace.value && !customEndpointCheckbox.value
    isVisible = isEnable
    regionCombobox.isVisible = isEnable && bucketFilterByRegion.value
  }

  override fun MigPanel.additionalFields() {
    block(proxyPanel.create())
    block(tunnelComponent.component)
    row(operationTimeout)
    row(sslTrustAllCombobox.component)
  }

  /**
   * Ignores the driver and the success flag and only refreshes the credential status shown by
   * authComponents.
   */
  override fun onTestConnectionFinish(createdDriver: Driver?, success: Boolean) {
    authComponents.updateConnectionStatus()
  }

  private fun changeRegionGroup() {
    // Returns without changes when nothing is selected or the selection is not an AwsRegionGroup.
    val regionGroup = regionGroupCombobox.selectedItem as? AwsRegionGroup ?: return
    val regionsSubgroups = AwsRegionGroup.getRegionSubgroupsForGroup(regionGroup)

    val regionEntities = AwsComponentsBuilder.getAwsRegionEntityList(regionsSubgroups)
    regionCombobox.updateItems(regionEntities.toTypedArray())
    // Keeps the stored region if it belongs to one of the chosen group's subgroups. Otherwise it
    // falls back to the group's default region. For example, switching to a group that does not
    // contain the saved region selects that group's default.
    val newRegion = if (Region.of(connectionData.region) in regionsSubgroups.flatten()) {
      Region.of(connectionData.region)
    }
    else AwsRegionGroup.getDefaultRegionForGroup(regionGroup)
    val newDefaultValue = AwsRegionEntity(newRegion)
    // Selects the computed region in the freshly replaced item list.
    regionCombobox.setValue(newDefaultValue)
  }
}
