/*
 * Builds the settings panel for an Azure storage connection. It has one bound field per connection
 * setting, a status row, and logic that shows only the fields that belong to the selected
 * authentication type. getDefaultComponent lays out the fields and calls updateState once, then
 * calls it again each time a new auth type is selected. updateState hides every auth field, shows
 * the ones the chosen method needs, and refreshes the status row. Account and plugin status checks
 * run off the Swing thread and send their label updates back through invokeAndWaitSwing.
 * enableCacheAuthField is assigned only while the panel is built, so code that reads it needs the
 * panel to exist first.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import com.intellij.ide.BrowserUtil
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.installAndEnable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.Gray
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.HyperlinkEventAction
import com.intellij.ui.dsl.builder.components.DslLabel
import com.intellij.ui.dsl.builder.components.DslLabelType
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.azure.common.auth.BdtAzureAccountAuth
import com.jetbrains.bigdatatools.azure.common.auth.models.AzureAuthentication
import com.jetbrains.bigdatatools.azure.common.auth.ui.AzureAuthDialogs
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.connection.AuthStatusInfo
import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.NAME_KEY
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.LoadingChooserComponent
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.RadioCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameSecuredField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.ui.nameRow
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeNotOnEdt
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.invokeAndWaitSwing

import java.awt.BorderLayout
import java.awt.event.ItemEvent
import java.net.URI
import java.util.concurrent.Executors

import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

import org.com.jetbrains.bigdatatools.azure.auth.BlobAzureAuthProvider
import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_AUTH_TYPE
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_CONN_STRING_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_CONTAINER_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_ENDPOINT_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_PASSWORD_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_SAS_TOKEN_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_STORAGE
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_USERNAME_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.AZURE_USER_KEY_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.BUCKET_FILTER_TYPE_KEY
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.BUCKET_SOURCE
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

/**
 * Bound to one AzureConnectionData instance. uiDisposable bounds the lifetime of the background
 * pool and of every validator registered below.
 */
class AzureSettingsCustomizer(private val connectionData: AzureConnectionData, private val uiDisposable: Disposable) : SettingsPanelCustomizer<AzureConnectionData>() {
  /**
   * Has a single worker thread, so account status lookups submitted by updateConnectionStatusInfo
   * run one at a time, in the order they were submitted. Disposing uiDisposable shuts the pool
   * down.
   */
  private val backExecutorPool = Executors.newFixedThreadPool(1).apply { Disposer.register(uiDisposable) { this.shutdown() } }
  /**
   * Shown next to connectionStatusLabel in connStatusPanel. It holds the spinner while a status
   * check runs and is cleared when a result or link is shown.
   */
  private val connectionStatusIcon = JLabel()
  private val connectionStatusLabel = DslLabel(DslLabelType.LABEL)
  /**
   * The status row that the update methods show or hide. Hiding the whole panel hides both the
   * icon and the label.
   */
  private val connStatusPanel = panel {
    row(connectionStatusIcon) { cell(connectionStatusLabel) }
      .resizableRow()
  }

  /**
   * Loads the storage account name: it logs in to the Azure account, lists the storage accounts of
   * the first selected subscription, and lets the user pick one. It yields null when login returns
   * nothing or the picker is dismissed.
   */
  internal val storageChooser = LoadingChooserComponent(AzureConnectionData::storage, AZURE_STORAGE, connectionData,
                                                       AzureMessagesBundle.message("storage.field.empty")) {
    // The trailing lambda reads the cache checkbox when login calls it. enableCacheAuthField must
    // therefore already be assigned by getDefaultComponent.
    val account = BdtAzureAccountAuth.getInstance()
      .login(null, true) { enableCacheAuthField.component.isSelected }
                  ?: return@LoadingChooserComponent null
    // Only the first selected subscription is used. An account with none fails with a
    // configuration error instead of returning null.
    val subscription = account.selectedSubscriptions.firstOrNull()
                       ?: throw BdtConfigurationException(
                         AzureMessagesBundle.message(
                           "error.auth.subscription.is.not.selected"))
    val tokenCredential = account.getTokenCredential(subscription.id)
    val storageAccounts = BlobAzureAuthProvider.listStorageAccounts(subscription,
                                                                    tokenCredential)
    val storageAccount = AzureAuthDialogs.showAndGetStorage(null,
                                                            storageAccounts)
                         ?: return@LoadingChooserComponent null
    storageAccount.name()
  }

  /**
   * Two-way choice between the user's container list and a custom one. changeBucketListCheckbox
   * turns its value into which of containerPanel and bucketFilterPanel is visible.
   */
  internal val isBucketSourceFromWorkspace = RadioCheckBoxField(AzureConnectionData::isBucketSourceFromWorkspace, BUCKET_SOURCE, connectionData,
                                                               AzureMessagesBundle.message("settings.containers.user.list"),
                                                               HdfsMessagesBundle.message("settings.buckets.custom.list"))

  /**
   * Offers every BucketFilterType value and labels each one with its toString.
   */
  private val bucketFilterComboBox = ComboBoxField(AzureConnectionData::bucketFilterType,
                                                   BUCKET_FILTER_TYPE_KEY,
                                                   connectionData,
                                                   BucketFilterType.values(),
                                                   { it.toString() })

  /**
   * Filter text shown beside the filter-type combo in bucketFilterPanel. It is visible only when
   * the user's container list is selected.
   */
  private val bucketFilter =
    StringNamedField(AzureConnectionData::bucketFilter, AzureSettingsConst.BUCKET_FILTER_KEY, connectionData).apply {
      emptyText = AzureMessagesBundle.message("settings.containers.text.empty")
      textComponent.toolTipText = AzureMessagesBundle.message("settings.containers.text.hint")
    }

  internal val bucketFilterPanel = panel {
    row {
      cell(bucketFilterComboBox.component)
      cell(bucketFilter.component)
    }
  }

  /**
   * An empty name fails validation. The validator is registered against uiDisposable.
   */
  private val nameField = StringNamedField(AzureConnectionData::name, NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable)

  /**
   * The combo stores auth type ids. Each entry is displayed, and later read back, through
   * AzureAuthentication.findById.
   */
  internal val authTypeChooser = ComboBoxField(AzureConnectionData::activeAuthenticationType, AZURE_AUTH_TYPE, connectionData,
                                              AzureAuthentication.supportedValueIds,
                                              { AzureAuthentication.findById(it).toString() })


  /**
   * Accepts any string that java.net.URI can parse. For example, "a b" fails because of the space,
   * and the parse exception's message becomes the field error.
   */
  internal val endpoint = StringNamedField(AzureConnectionData::endpoint, AZURE_ENDPOINT_KEY, connectionData)
    .withValidator(uiDisposable) { endpointValidator(it) }

  /**
   * The custom container name. It is required and sits alone in containerPanel.
   */
  private val container = StringNamedField(AzureConnectionData::container, AZURE_CONTAINER_KEY, connectionData).apply {
    emptyText = AzureMessagesBundle.message("custom.bucket.text.empty")
    textComponent.toolTipText = AzureMessagesBundle.message("custom.bucket.text.hint")
  }.withNotEmptyValidator(uiDisposable)

  internal val containerPanel = panel {
    row { cell(container.component) }
  }

  /**
   * The credential fields below are each bound to their own settings key. Only the ones
   * updateState makes visible for the current auth type are shown.
   */
  internal val username = UsernameNamedField(AZURE_USERNAME_KEY, connectionData, "azure_username")
    .withNotEmptyValidator(uiDisposable)

  internal val key = UsernameSecuredField(AZURE_USER_KEY_KEY, connectionData, "azure_key")
    .withNotEmptyValidator(uiDisposable)

  internal val connectionString = UsernameNamedField(AZURE_CONN_STRING_KEY, connectionData, "azure_connection_string")
    .withNotEmptyValidator(uiDisposable)

  internal val sasToken = UsernameNamedField(AZURE_SAS_TOKEN_KEY, connectionData, "azure_sas_token")
    .withNotEmptyValidator(uiDisposable)

  /**
   * Unlike the other credential fields, this one has no not-empty validator.
   */
  internal val basicPass = PasswordNamedField(AZURE_PASSWORD_KEY, connectionData, "azure_basic_auth")

  /**
   * Starts hidden. It is padded 10 pixels on the left, with an IDE border inside that padding.
   */
  private val bottomPanel = JPanel(BorderLayout()).apply {
    border = CompoundBorder(JBUI.Borders.emptyLeft(10), IdeBorderFactory.createBorder(10))

    isVisible = false
  }

  override fun getBottomComponent(): JPanel {
    return bottomPanel
  }

  /**
   * Every field the settings framework binds. This includes bucketFilterComboBox and
   * storageChooser, whose components live inside sub-panels or indented rows rather than in rows
   * built from this list.
   */
  override fun getDefaultFields(): List<WrappedComponent<in AzureConnectionData>> {
    return listOf(
      nameField,
      endpoint,
      container,
      bucketFilter,
      bucketFilterComboBox,
      isBucketSourceFromWorkspace,
      authTypeChooser,
      username,
      key,
      connectionString,
      sasToken,
      basicPass,
      storageChooser
                 )
  }

  /**
   * Builds the layout and then wires the listeners. The checkbox row assigns enableCacheAuthField
   * before updateState runs at the end, and updateState needs that field.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in AzureConnectionData>>, conn: AzureConnectionData): DialogPanel = panel {
    nameRow(nameField)
    row(authTypeChooser.key.label) { cell(authTypeChooser.component) }
    // The row has an empty label so the status panel lines up with the field column.
    row("") { cell(connStatusPanel) }
    indent {
      row(endpoint.key.label) { cell(endpoint.component) }
      row(username.key.label) { cell(username.component) }
      row(key.key.label) { cell(key.component) }
      row(connectionString.key.label) { cell(connectionString.component) }
      row(sasToken.key.label) { cell(sasToken.component) }
      row(basicPass.key.label) { cell(basicPass.component) }
      row(storageChooser.key.label) { cell(storageChooser.component) }
      // The only place enableCacheAuthField is assigned.
      row { enableCacheAuthField = checkBox(AzureMessagesBundle.message("settings.enable.cache.auth")) }
    }
    separator(JBColor.namedColor("Group.separatorColor", JBColor(Gray.xCD, Gray.x51)))
    row { cell(isBucketSourceFromWorkspace.component) }
    indent {
      row { cell(containerPanel) }
      row { cell(bucketFilterPanel) }
    }
    // Syncs field visibility and the status row with the stored auth type before any selection
    // event fires.
    updateState(AzureAuthentication.findById(authTypeChooser.value))
    // Only react to newly selected items, not to deselection events
    authTypeChooser.component.addItemListener {
      if (it.stateChange != ItemEvent.SELECTED) return@addItemListener
      updateState(AzureAuthentication.findById(it.item.toString()))
    }
    // The listener handles later toggles, and the direct call makes the panels match the stored
    // value right away.
    isBucketSourceFromWorkspace.addItemListener { changeBucketListCheckbox() }
    changeBucketListCheckbox()
  }

  /**
   * Refreshes the status row for the current auth type after a connection test. Any Throwable is
   * logged as a warning so it does not reach the caller.
   */
  override fun onTestConnectionFinish(createdDriver: Driver?, success: Boolean) {
    try {
      updateConnectionStatusInfo(AzureAuthentication.findById(authTypeChooser.value))
    }
    catch (t: Throwable) {
      thisLogger().warn(t)
    }
  }

  /**
   * Checks the plugin in three steps. If no descriptor is found, it offers an install link. If the
   * plugin is not installed, it offers install and then a recheck. If it is installed but
   * disabled, it offers enable and then a recheck. Otherwise the status row is hidden. UI changes
   * go through invokeAndWaitSwing because this can be called off the Swing thread.
   */
  private fun updateConnectionStatusLabelForPlugin() {
    val pluginId = PluginId.getId("com.microsoft.tooling.msservices.intellij.azure")
    if (PluginManagerCore.getPlugin(pluginId) == null) {
      invokeAndWaitSwing {
        connectionStatusLabel.text = AzureMessagesBundle.message("plugin.azure.is.not.found")
        connectionStatusLabel.action = HyperlinkEventAction {
          // The trailing lambda given to installAndEnable opens the plugin's marketplace page in
          // the browser.
          installAndEnable(null, setOf(pluginId), true) {
            BrowserUtil.browse("https://plugins.jetbrains.com/plugin/8053-azure-toolkit-for-intellij")
          }
        }
        connectionStatusIcon.icon = null
        connStatusPanel.isVisible = true
      }
    }
    else {
      if (!PluginManager.isPluginInstalled(pluginId)) {
        invokeAndWaitSwing {
          connectionStatusLabel.text = AzureMessagesBundle.message("plugin.azure.is.not.installed")
          connectionStatusLabel.action = HyperlinkEventAction {
            // After installing, the status is rechecked, which shows the spinner again and re-runs
            // these checks.
            installAndEnable(null, setOf(pluginId), true) {
              updateConnectionStatusInfo(AzureAuthentication.AZURE_PLUGIN)
            }
          }
          connectionStatusIcon.icon = null
          connStatusPanel.isVisible = true
        }
      }
      else {
        // A null descriptor counts as not enabled, because null != true.
        if (PluginManagerCore.getPlugin(pluginId)?.isEnabled != true) {
          invokeAndWaitSwing {
            connectionStatusLabel.text = AzureMessagesBundle.message("plugin.azure.is.not.enabled")
            connectionStatusLabel.action = HyperlinkEventAction {
              // Enables the plugin and rechecks, so the row either hides or shows the next
              // problem.
              PluginManagerCore.enablePlugin(pluginId)
              updateConnectionStatusInfo(AzureAuthentication.AZURE_PLUGIN)
            }
            connectionStatusIcon.icon = null
            connStatusPanel.isVisible = true
          }
        }
        else {
          invokeAndWaitSwing {
            connStatusPanel.isVisible = false
          }
        }
      }
    }
  }

  /**
   * The logout link. It logs out off the EDT and then refreshes, which shows the spinner and
   * queues a new status lookup on backExecutorPool.
   */
  private fun createLogoutAction(): HyperlinkEventAction {
    return HyperlinkEventAction {
      executeNotOnEdt {
        BdtAzureAccountAuth.getInstance().logout()
        updateConnectionStatusInfo(AzureAuthentication.AZURE_ACCOUNT)
      }
    }
  }

  /**
   * The login link. Login runs on a pooled thread and its result is ignored. The status shown
   * afterwards comes from a fresh getStatus lookup.
   */
  private fun createLoginAction(): HyperlinkEventAction {
    return HyperlinkEventAction {
      executeOnPooledThread {
        BdtAzureAccountAuth.getInstance().login(null, true) { enableCacheAuthField.component.isSelected }
        updateConnectionStatusInfo(AzureAuthentication.AZURE_ACCOUNT)
      }
    }
  }

  /**
   * Called on the Swing thread with a fetched status. A logged-in status gets a logout link and
   * any other status gets a login link. A blank message hides the whole row.
   */
  internal fun updateConnectionStatusLabelForAccount(status: AuthStatusInfo) {
    connectionStatusLabel.text = status.msg
    connectionStatusLabel.action = if (status.isLoggedIn) createLogoutAction() else createLoginAction()
    connectionStatusIcon.icon = null
    connStatusPanel.isVisible = connectionStatusLabel.text.isNotBlank()
  }

  /**
   * Works in two passes. The first shows the spinner for account and plugin auth, or hides the row
   * and returns for credential-based types. The second starts the actual check. For example,
   * SAS_TOKEN just hides the row, while AZURE_ACCOUNT shows the spinner and then queues the status
   * lookup.
   */
  private fun updateConnectionStatusInfo(authType: AzureAuthentication) {
    when (authType) {
      AzureAuthentication.AZURE_ACCOUNT, AzureAuthentication.AZURE_PLUGIN -> setConnectionStatusLoading()
      AzureAuthentication.USERNAME_AND_KEY, AzureAuthentication.CONNECTION_STRING, AzureAuthentication.SAS_TOKEN, AzureAuthentication.BASIC_AUTH -> {
        connStatusPanel.isVisible = false
        return
      }
      else -> {

      }
    }
    when (authType) {
      AzureAuthentication.AZURE_PLUGIN -> {
        updateConnectionStatusLabelForPlugin()

      }
      AzureAuthentication.AZURE_ACCOUNT -> {
        // getStatus runs on the single pool thread. Its result is then applied on the Swing
        // thread, which replaces the spinner.
        backExecutorPool.submit {
          val status = BdtAzureAccountAuth.getInstance().getStatus()
          invokeAndWaitSwing { updateConnectionStatusLabelForAccount(status) }
        }

      }
      else -> {

      }
    }
  }

  /**
   * Blocks the calling thread until the Swing thread has applied the loading text and spinner.
   * Later label updates therefore land after it.
   */
  private fun setConnectionStatusLoading(): Unit = invokeAndWaitSwing {
    connectionStatusLabel.text = MessagesBundle.message("check.auth.status")
    connectionStatusIcon.icon = AnimatedIcon.Default()
    connStatusPanel.isVisible = true
  }

  /**
   * Assigned in getDefaultComponent. Reading it earlier, from updateState, resetView or the
   * storage loader, throws UninitializedPropertyAccessException.
   */
  internal lateinit var enableCacheAuthField: Cell<JBCheckBox> ;

  /**
   * resetView runs first so only the new method's fields stay visible. AZURE_ACCOUNT is the only
   * method that shows the storage chooser and cache checkbox, and the only one that leaves
   * endpoint hidden.
   */
  internal fun updateState(currentAuthMethod: AzureAuthentication) {
    resetView()

    when (currentAuthMethod) {
      AzureAuthentication.AZURE_ACCOUNT -> {
        storageChooser.isVisible = true
        enableCacheAuthField.visible( true)
      }
      AzureAuthentication.AZURE_PLUGIN -> {
        endpoint.isVisible = true
      }
      AzureAuthentication.USERNAME_AND_KEY -> {
        endpoint.isVisible = true
        username.isVisible = true
        key.isVisible = true
      }
      AzureAuthentication.CONNECTION_STRING -> {
        endpoint.isVisible = true
        connectionString.isVisible = true
      }
      AzureAuthentication.SAS_TOKEN -> {
        endpoint.isVisible = true
        sasToken.isVisible = true
      }
      AzureAuthentication.BASIC_AUTH -> {
        endpoint.isVisible = true
        username.isVisible = true
        basicPass.isVisible = true
      }
    }
    updateConnectionStatusInfo(currentAuthMethod)
  }

  /**
   * Hides every auth-dependent field, including endpoint. The bucket panels are left untouched.
   */
  private fun resetView() {
    sequenceOf(username, key, connectionString, sasToken, basicPass, storageChooser, endpoint)
      .forEach { it.isVisible = false }
    enableCacheAuthField.visible(false)
  }

  /**
   * A value of true means the user's container list is selected. In that case isPublic is false,
   * so the filter panel is shown and the custom container panel is hidden.
   */
  private fun changeBucketListCheckbox() {
    val isPublic = !isBucketSourceFromWorkspace.value
    containerPanel.isVisible = isPublic
    bucketFilterPanel.isVisible = !isPublic
  }

  /**
   * The companion object holds the endpoint validator, which is shared by every instance of the
   * class.
   */
  companion object {
    // Returns the parse error of the endpoint URI, or null when it is valid
    val endpointValidator: (String) -> String? = { value -> runCatching { URI(value) }.exceptionOrNull()?.message }
  }
}
