/*
 * Builds the settings form for a GCS connection. The main panel holds the name, the bucket source
 * and either a bucket field or a bucket filter, plus the gcloud auth controls. A collapsible
 * advanced group holds the proxy settings and a custom URL, and a bottom panel reports the Cloud
 * SDK state. Each field object is bound to a GCSConnectionData property and a settings key, and
 * the base customizer gets them through getDefaultFields and getAdditionalFields.
 * getDefaultComponent must run before the bucket source listener fires, because it assigns the row
 * that changeBucketListCheckbox toggles; the advanced group's expanded state persists in
 * application-level properties.
 */
package org.com.jetbrains.bigdatatools.gcs.settings

import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxyType
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.ENABLE_PROXY_AUTH_KEY
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.NAME_KEY
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.PROXY_ENABLE_TYPE_KEY
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.PROXY_HOST_KEY
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.PROXY_LOGIN_KEY
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.PROXY_PASSWORD_KEY
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.PROXY_PORT_KEY
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.PROXY_TYPE_KEY
import com.jetbrains.bigdatatools.settings.defaultui.HttpProxyPanel
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.IntNamedField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.RadioCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNonRequiredField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.withPortValidator
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.ui.block
import com.jetbrains.bigdatatools.common.ui.nameRow
import com.jetbrains.bigdatatools.common.ui.row
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.util.runAsync
import com.jetbrains.bigdatatools.common.util.toPresentableText
import com.jetbrains.bigdatatools.gcloud.GCloudUiSettings
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthManager
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.border.CompoundBorder
import org.jetbrains.hdfsplugin.hdfs.settings.GCSConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.BUCKET_FILTER_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.BUCKET_FILTER_TYPE_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.BUCKET_NAME_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.BUCKET_SOURCE
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.GCS_CUSTOM_URL
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

/**
 * Receives the GCSConnectionData being edited and a disposable that the validators and gcloud
 * components are tied to; the project is used for the SDK install and update dialogs.
 */
@Suppress("UnstableApiUsage")
class GCSSettingsCustomizer(val project: Project,
                            connectionData: GCSConnectionData,
                            uiDisposable: Disposable) : SettingsPanelCustomizer<GCSConnectionData>() {
  /**
   * Supplies the auth type, Google project and credential file fields and draws its own rows
   * through createUi.
   */
  private val gCloudUiComponents = GCloudUiSettings(connectionData, project, uiDisposable, true)

  /**
   * The list is built on each call, so it can name fields declared further down, which are all
   * initialized once construction has finished.
   */
  override fun getDefaultFields(): List<WrappedComponent<in GCSConnectionData>> = listOf(
          nameField,
          isBucketSourceFromWorkspace,
          bucket,
          bucketFilter,
          bucketFilterComboBox,
          gCloudUiComponents.authTypeChooser,
          gCloudUiComponents.googleProject,
          gCloudUiComponents.credentialFileChooser,
          proxyEnableComboBox,
          proxyTypeComboBox,
          proxyPortField,
          proxyHostField,
          proxyAuthEnabledCheckbox,
          proxyLoginField,
          proxyPasswordField
  )

  /**
   * Only the custom URL is returned here, although it is drawn in the same advanced group as the
   * proxy fields, which are returned as default fields.
   */
  override fun getAdditionalFields(): List<StringNonRequiredField<GCSConnectionData>> = listOf(urlField)

  internal val urlField = StringNonRequiredField(GCSConnectionData::customUrl, GCS_CUSTOM_URL, connectionData)
  /**
   * A true value means buckets come from the workspace list; changeBucketListCheckbox reads it to
   * decide which bucket inputs are shown.
   */
  internal val isBucketSourceFromWorkspace = RadioCheckBoxField(GCSConnectionData::isBucketSourceFromWorkspace, BUCKET_SOURCE, connectionData,
                                                                HdfsMessagesBundle.message("settings.buckets.user.list"),
                                                                HdfsMessagesBundle.message("settings.buckets.custom.list"))

  /**
   * Offers every BucketFilterType, displayed by its title.
   */
  internal val bucketFilterComboBox = ComboBoxField(GCSConnectionData::bucketFilterType, BUCKET_FILTER_TYPE_KEY, connectionData, BucketFilterType.values()) {
    it.title
  }

  internal val bucketFilter = StringNamedField(GCSConnectionData::bucketFilter, BUCKET_FILTER_KEY, connectionData).apply {
    emptyText = HdfsMessagesBundle.message("s3.bucket.text.empty")
    textComponent.toolTipText = HdfsMessagesBundle.message("s3.bucket.text.hint")
  }
  /**
   * Assigned only while getDefaultComponent builds the panel; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var bucketFilterPanel: Row

  private val nameField = StringNamedField(GCSConnectionData::name, NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable)

  /**
   * The entered text is checked by MultiBucketUtils.validateBasePathNames, whose result serves as
   * the validation outcome.
   */
  private val bucket = StringNamedField(GCSConnectionData::bucket, BUCKET_NAME_KEY, connectionData).apply {
    emptyText = HdfsMessagesBundle.message("custom.bucket.text.empty")
    textComponent.toolTipText = HdfsMessagesBundle.message("custom.bucket.text.hint")
  }.withValidator(uiDisposable) { MultiBucketUtils.validateBasePathNames(it) }
  internal val proxyEnableComboBox = ComboBoxField(GCSConnectionData::proxyEnableType, PROXY_ENABLE_TYPE_KEY, connectionData,
                                                   ProxyEnableType.values()) { it.title }
  internal val proxyTypeComboBox = ComboBoxField(GCSConnectionData::proxyType, PROXY_TYPE_KEY, connectionData, ProxyType.values())
  internal val proxyAuthEnabledCheckbox = CheckBoxField(GCSConnectionData::proxyAuthEnabled, ENABLE_PROXY_AUTH_KEY, connectionData)
  /**
   * The host is checked only when the proxy enable combo is set to CUSTOM; with any other choice
   * the validator returns null, so no error is shown even for an empty host. For example, CUSTOM
   * with a host that BdtUrlUtils rejects yields the proxy.host.format.error message.
   */
  internal val proxyHostField = StringNamedField(GCSConnectionData::proxyHost, PROXY_HOST_KEY, connectionData).withValidator(uiDisposable) {
    if (proxyEnableComboBox.component.item != ProxyEnableType.CUSTOM)
      return@withValidator null

    if (!BdtUrlUtils.isValidUrl(it))
      return@withValidator MessagesBundle.message("proxy.host.format.error")

    return@withValidator null
  }
  /**
   * Port checks come from withPortValidator and are bound to the same disposable as the other
   * validators.
   */
  internal val proxyPortField = IntNamedField(GCSConnectionData::proxyPort, PROXY_PORT_KEY, connectionData).withPortValidator(uiDisposable)
  internal val proxyLoginField = UsernameNamedField(PROXY_LOGIN_KEY, connectionData, "gcs.proxy.basic.auth.credentials")
  internal val proxyPasswordField = PasswordNamedField(PROXY_PASSWORD_KEY, connectionData, "gcs.proxy.basic.auth.credentials")

  /**
   * Keeps the bucket inputs in step with the source radio after every item change.
   */
  init {
    isBucketSourceFromWorkspace.addItemListener { changeBucketListCheckbox() }
  }

  /**
   * The last two calls apply the current bucket source to field visibility and start the SDK
   * check, so the form opens in a consistent state.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in GCSConnectionData>>, conn: GCSConnectionData) = panel {
    nameRow(nameField)

    row {
      cell(isBucketSourceFromWorkspace.component)
      cell(ContextHelpLabel.create(HdfsMessagesBundle.message("settings.buckets.hint")))
    }
    row(bucket)
    // Keeping the row lets changeBucketListCheckbox hide the label, text field and filter combo
    // together.
    bucketFilterPanel = row {
      cell(bucketFilter.labelComponent)
      cell(bucketFilter.component).align(AlignX.FILL).resizableColumn()
      label(bucketFilterComboBox.key.label)
      cell(bucketFilterComboBox.component)
    }

    // The gcloud controls add their rows into this same panel, between the bucket rows and the SDK
    // check.
    gCloudUiComponents.createUi(this)
    changeBucketListCheckbox()
    updateCloudSdkMessage()
  }

  /**
   * Runs the SDK validation in the background and then replaces the bottom panel's content. Each
   * branch calls removeAll first, so repeated checks never stack messages.
   */
  internal fun updateCloudSdkMessage() {
    runAsync {
      GcloudAuthManager.getInstance().validateCloudSdkInstallation()
    }
      .onSuccess {
        when (it) {
          GcloudAuthManager.CloudSdkValidationResult.NOT_FOUND -> {
            bottomPanel.removeAll()
            bottomPanel.add(panel {
              row {
                icon(AllIcons.General.Warning).gap(RightGap.SMALL)
                // Clicking opens the install dialog and then calls this method again, so the
                // warning is rebuilt or cleared from the new result.
                text(HdfsMessagesBundle.message("gcs.sdk.install")) {
                  GcloudAuthManager.getInstance().showInstallDialog(project)
                  updateCloudSdkMessage()
                }
              }
            })
            bottomPanel.isVisible = true
          }
          GcloudAuthManager.CloudSdkValidationResult.OUT_OF_DATE -> {
            bottomPanel.removeAll()
            bottomPanel.add(panel {
              row {
                icon(AllIcons.General.Warning).gap(RightGap.SMALL)
                // Same recheck after the update dialog; an UP_TO_DATE result then hides the panel.
                text(HdfsMessagesBundle.message("gcs.sdk.update")) {
                  GcloudAuthManager.getInstance().showUpdateDialog(project)
                  updateCloudSdkMessage()
                }
              }
            })
            bottomPanel.isVisible = true
          }
          // Nothing to report, so the panel is emptied and hidden.
          GcloudAuthManager.CloudSdkValidationResult.UP_TO_DATE -> {
            bottomPanel.removeAll()
            bottomPanel.isVisible = false
          }
        }
      }
      .onError {
        bottomPanel.removeAll()
        bottomPanel.add(panel {
          row {
            icon(AllIcons.General.Error).gap(RightGap.SMALL)
            text(it.toPresentableText())
          }
        })
        bottomPanel.isVisible = true
      }
  }

  /**
   * Starts hidden until the SDK check finds something to report; the border adds an empty left
   * inset around a bordered area.
   */
  private val bottomPanel = JPanel(BorderLayout()).apply {
    border = CompoundBorder(JBUI.Borders.emptyLeft(10), IdeBorderFactory.createBorder(10))
    isVisible = false
  }

  override fun getBottomComponent() = bottomPanel

  /**
   * Groups the proxy settings and the custom URL under a collapsible header whose expanded state
   * is restored from the stored flag and written back on every toggle.
   */
  override fun getAdditionalComponent(conn: GCSConnectionData) = panel {
    val row = collapsibleGroup(MessagesBundle.message("settings.connection.header")) {
      block(HttpProxyPanel.create(
              proxyEnableComboBox = proxyEnableComboBox,
              proxyTypeComboBox = proxyTypeComboBox,
              proxyHostField = proxyHostField,
              proxyPortField = proxyPortField,
              proxyAuthEnabledCheckbox = proxyAuthEnabledCheckbox,
              proxyLoginField = proxyLoginField,
              proxyPasswordField = proxyPasswordField
      ))

      row(urlField)
    }
    row.expanded = isAdvancedSettingsShown
    row.addExpandedListener {
      setAdvancedSettingsShown(it)
    }
  }

  /**
   * With the workspace source, the single bucket field is hidden and the filter row is shown. For
   * example, value true gives isPublic false, so bucket is hidden while bucketFilterPanel and
   * bucketFilter are visible; value false reverses all three.
   */
  private fun changeBucketListCheckbox() {
    val isPublic = !isBucketSourceFromWorkspace.value
    bucket.isVisible = isPublic

    bucketFilterPanel.visible(!isPublic)
    bucketFilter.isVisible = !isPublic
  }

  companion object {
    private const val ADVANCED_SETTINGS_SHOW_ID = "com.jetbrains.bigdatatools.gcs.connections.advanced.show"
    /**
     * Read afresh on each access, defaulting to false when nothing has been stored.
     */
    private val isAdvancedSettingsShown: Boolean get() = PropertiesComponent.getInstance().getBoolean(ADVANCED_SETTINGS_SHOW_ID, false)
    /**
     * Expanding always writes true; collapsing writes only when the stored flag is true. For
     * example, stored true and collapse writes false, while stored false and collapse returns
     * early.
     */
    fun setAdvancedSettingsShown(value: Boolean) {
      // Nothing to store when the section stays collapsed
      if (!value && !isAdvancedSettingsShown)
        return
      PropertiesComponent.getInstance().setValue(ADVANCED_SETTINGS_SHOW_ID, value)
    }
  }

}
