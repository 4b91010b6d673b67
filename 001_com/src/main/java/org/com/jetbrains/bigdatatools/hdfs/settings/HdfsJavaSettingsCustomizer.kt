/*
 * Builds the HDFS connection settings form: each field is bound to an HdfsJavaConnectionData
 * property, getDefaultComponent lays them out, and getAdditionalComponent adds a collapsed timeout
 * section. Which rows show depends on the authentication-source radio group and on
 * kerberosEnabled, which is read from the "hadoop.security.authentication" entry of the properties
 * component. The lateinit rows and the home label are assigned only while getDefaultComponent
 * builds the panel, so the visibility methods and the test-connection callbacks need that panel to
 * exist first. JAAS entries are parsed off the EDT, and the combo box is refilled on the UI
 * thread.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.connection.tunnel.ui.SshTunnelComponent
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortChangeListener
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortProvider
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.settings.defaultui.registerOnTextComponent
import com.jetbrains.bigdatatools.common.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.NullableComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.PropertiesFieldComponent
import com.jetbrains.bigdatatools.common.settings.fields.RadioGroupField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNonRequiredField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.kerberos.KerberosUtils
import com.jetbrains.bigdatatools.common.settings.withEmptyOrFileExistValidator
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.withNumberValidatorOrEmpty
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.ui.block
import com.jetbrains.bigdatatools.common.ui.nameRow
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeNotOnEdt
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsPropertySource
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst
import org.jetbrains.hdfsplugin.hdfs.settings.model.HdfsKerberosType
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import kotlin.reflect.KMutableProperty1

/**
 * As a HostAndPortProvider, it is passed to SshTunnelComponent as this, and it reports edits to
 * the config path, the auth type and the address through registerChangeListener.
 */
@Suppress("UNCHECKED_CAST")
class HdfsJavaSettingsCustomizer(
  val project: Project,
  connectionData: HdfsJavaConnectionData,
  internal val uiDisposable: Disposable
) : SettingsPanelCustomizer<HdfsJavaConnectionData>(), HostAndPortProvider {
  /**
   * The anonymous object forwards every KMutableProperty1 member to AuthenticationTypeProperty,
   * which gives RadioGroupField a property typed to HdfsPropertySource.
   */
  private val authenticationTypeProperty =
    object : KMutableProperty1<HdfsJavaConnectionData, HdfsPropertySource> by AuthenticationTypeProperty {}

  /**
   * Set inside getDefaultComponent, so onTestConnectionStart and onTestConnectionFinish may only
   * run after the default panel is built.
   */
  internal lateinit var homeLabelWrapper: JBLabel
  /**
   * Offers every HdfsPropertySource value; the selected value decides which rows
   * updateVisibilitySourceConfig shows.
   */
  internal val authTypeChooser = RadioGroupField(authenticationTypeProperty, HdfsSettingsConst.HDFS_AUTH_TYPE, connectionData,
                                                HdfsPropertySource.values())
  /**
   * The validator never blocks input: a non-empty path only gets an informational hint, and an
   * empty path gets no message.
   */
  internal val configPathField = BrowseTextField(
    HdfsJavaConnectionData::configsPath, HdfsSettingsConst.CONFIG_PATH_KEY, connectionData,
    HdfsMessagesBundle.message("hdfs.config.path.title")
  ).withValidator(uiDisposable) { it.whenNotEmpty { addInfo(HdfsMessagesBundle.message("dialog.message.hdfs.config.hint")) } }

  /**
   * Blank input fails validation after trimIfRemote is applied.
   */
  internal val address = StringNamedField(HdfsJavaConnectionData::address, HdfsSettingsConst.HDFS_ADDRESS, connectionData)
    .withValidator(uiDisposable) { it.trimIfRemote().notBlank() }

  /**
   * The row holding this field is hidden while Kerberos is enabled.
   */
  internal val userName = UsernameNamedField(HdfsSettingsConst.HDFS_USERNAME, connectionData, "hdfs_java_username")

  private val nameField = StringNamedField(ConnectionData::name,
                                           CommonSettingsKeys.NAME_KEY,
                                           connectionData).withNotEmptyValidator(uiDisposable)

  internal val rootPath = StringNamedField(HdfsJavaConnectionData::rootPath, CommonSettingsKeys.ROOT_PATH_KEY,
                                          connectionData).withNotEmptyValidator(uiDisposable, HdfsMessagesBundle.message("hdfs.field.root.path"))

  private val tunnelComponent = SshTunnelComponent(
    project, uiDisposable, connectionData, this@HdfsJavaSettingsCustomizer,
    HdfsMessagesBundle.message("ssh.additional.label"),
    HdfsMessagesBundle.message("ssh.additional.info")
  )

  /**
   * The placeholder is the registry default divided by 1000, so a default of 60000 would read
   * "60"; the validator accepts an empty value or a number.
   */
  internal val operationTimeout =
    StringNonRequiredField(HdfsJavaConnectionData::operationTimeout, CommonSettingsKeys.OPERATIONS_TIMEOUT, connectionData).apply {
      emptyText = (BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT / 1000).toString()
      textComponent.toolTipText = HdfsMessagesBundle.message("s3.operations.timeout.hint")
    }.withNumberValidatorOrEmpty(uiDisposable)

  /**
   * Items are the ids of all HdfsKerberosType values, with the KEYTAB id as the default; the
   * trailing lambda turns a null item into an empty string.
   */
  internal val kerberosTypeField = NullableComboBoxField(
    HdfsJavaConnectionData::kerberosType,
    ModificationKey(HdfsMessagesBundle.message("settings.hdfs.kerberos.type")),
    connectionData,
    HdfsKerberosType.values().map { it.id }.toTypedArray(),
    HdfsKerberosType.KEYTAB.id) { it ?: "" }

  internal val kerberosPasswordField = PasswordNamedField(ModificationKey(MessagesBundle.message("settings.password")), connectionData,
                                                         "KERBEROS_PASSWORD")

  /**
   * Validation accepts an empty path or a path to an existing file.
   */
  internal val keytabField = BrowseTextField(
    HdfsJavaConnectionData::kerberosKeytabPath, ModificationKey(MessagesBundle.message("kerberos.connection.settings.keytab.label")),
    connectionData, MessagesBundle.message("kerberos.connection.settings.keytab.select.dialog.title"),
    fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor()
  ).apply {
    withEmptyOrFileExistValidator(uiDisposable, false)
  }

  internal val kerberosPrincipalField = StringNonRequiredField(
    HdfsJavaConnectionData::kerberosPrincipal, ModificationKey(MessagesBundle.message("kerberos.settings.principal.label")), connectionData
  ).apply {
    emptyText = MessagesBundle.message("kerberos.settings.principal.empty")
  }

  /**
   * Starts with no items; updateJaasEntryField fills it from the parsed JAAS entries.
   */
  internal val jaasEntryField = NullableComboBoxField(
    HdfsJavaConnectionData::kerberosJaasEntry, ModificationKey(MessagesBundle.message("kerberos.connection.settings.jaas.entry.label")),
    connectionData, arrayOf(), "")
    .apply { popupFreeWidth = true }

  /**
   * Controls the link icon and the browse comment next to the JAAS combo; it stays false while
   * parsing runs and when no entries are found.
   */
  internal val jaasSelectionAvailable = AtomicBooleanProperty(false)

  /**
   * Holds the Hadoop configuration map: kerberosEnabled is read from it, and
   * updateUiPropertiesField writes the authentication keys back into it.
   */
  internal val implicitProperties =
    PropertiesFieldComponent.create(project, emptyList(), HdfsJavaConnectionData::properties, PROPERTIES_KEY, connectionData,
                                    uiDisposable)

  /**
   * Each toggle reruns updateVisibilityOfKerberos, because a checked ticket cache hides the
   * explicit credential rows.
   */
  internal val useKerberosTicketCache = CheckBoxField(HdfsJavaConnectionData::useKerberosTicketCache, HdfsSettingsConst.KINIT,
                                                     connectionData).apply {
    component.addChangeListener { updateVisibilityOfKerberos() }
  }

  override fun getDefaultFields(): List<WrappedComponent<in HdfsJavaConnectionData>> = listOf(
      nameField, rootPath, authTypeChooser, address,
      implicitProperties, configPathField,
      userName, tunnelComponent,
      useKerberosTicketCache,
      kerberosTypeField, kerberosPasswordField, jaasEntryField, keytabField, kerberosPrincipalField
    )

  /**
   * Each Row and RowsRange is stored in its lateinit field while the panel is built. The closing
   * calls then register the auth-type listener, derive kerberosEnabled, and apply visibility in
   * that order, because updateVisibilitySourceConfig reads both kerberosEnabled and those fields.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in HdfsJavaConnectionData>>,
                                   conn: HdfsJavaConnectionData): DialogPanel = panel {
    nameRow(nameField)
    panel {
      row {
        rootPath.addToRow(this)
      }
      row {
        authTypeChooser.addToRow(this)
      }
      sourceFolderRows = row {
        configPathField.addToRow(this)
      }
      implicitRows = rowsRange {
        row {
          address.addToRow(this)
        }
        usernameRow = row {
          userName.addToRow(this)
        }
      }
      row {
        implicitProperties.addToRow(this)
      }
    }
    indent {
      // When the panel is applied, kerberosEnabled is derived again from the current properties
      // map.
      onApply {
        updateUiFromProperties()
      }

      kerberosGroup = rowsRange {
        row {
          useKerberosTicketCache.addToRow(this)
        }
        kerberosRows = rowsRange {
          row {
            kerberosTypeField.addToRow(this)
          }
          keytabGroup = row {
            keytabField.addToRow(this)
          }
          row {
            kerberosPrincipalField.addToRow(this)
          }
          jaasGroup = rowsRange {
            row {
              jaasEntryField.addToRow(this)
              // The link icon and the comment below it appear only after a parse has returned at
              // least one entry.
              cell(JBLabel(AllIcons.Ide.Link)).visibleIf(jaasSelectionAvailable)
            }
            row {
              label(MessagesBundle.message("browse.jaas.comment")).visibleIf(jaasSelectionAvailable)
            }
          }
          passwordGroup = row {
            kerberosPasswordField.addToRow(this)
          }
        }

        kinitGroup = rowsRange {
          row {
            label(MessagesBundle.message("kerberos.kinit.comment"))
          }
          row {
            icon(AllIcons.Actions.Refresh).apply {
              component.toolTipText = MessagesBundle.message("common.refresh.tooltip")
              component.addMouseListener(object : MouseAdapter() {
                override fun mouseReleased(e: MouseEvent) {
                  // A disabled refresh icon ignores the click; otherwise the JAAS entries are
                  // parsed again without a preselected item.
                  if (!component.isEnabled) return
                  updateJaasEntryField()
                }
              })
            }
          }
        }
      }
      // Changing the Kerberos type switches between the principal, JAAS, password and keytab rows.
      kerberosTypeField.component.addItemListener { changeVisibilityInKerberosSettings() }
    }
    block(tunnelComponent.component).topGap(TopGap.SMALL)
    // Hidden until a test connection succeeds, when onTestConnectionFinish shows it.
    driverPathRow = row(HdfsMessagesBundle.message("hdfs.java.driver.home.path")) {
      homeLabelWrapper = cell(JBLabel()).component
    }.apply { visible(false) }
    authTypeChooser.addItemListener { updateVisibilitySourceConfig() }
    updateUiFromProperties()
    updateVisibilitySourceConfig()
  }

  /**
   * Hides the JAAS extras, then parses the entries on a background thread, where any exception
   * gives an empty list. The result goes back through invokeLater with ModalityState.any(), so it
   * also runs while a modal dialog is open. Items are replaced before itemToSelect is applied, so
   * the selection targets the new list, and availability is turned back on only if the list is not
   * empty.
   */
  internal fun updateJaasEntryField(itemToSelect: String? = null) {
    jaasSelectionAvailable.set(false)

    executeNotOnEdt {
      val entries = try {
        KerberosUtils.parseJaasEntries()
      }
      catch (e: Exception) {
        emptyList()
      }
      ApplicationManager.getApplication().invokeLater({
        jaasEntryField.setItems(entries.toTypedArray())
        if (itemToSelect != null) {
          jaasEntryField.component.selectedItem = itemToSelect
        }
        if (entries.isNotEmpty()) {
          jaasSelectionAvailable.set(true)
        }
      }, ModalityState.any())
    }
  }

  internal lateinit var kinitGroup: RowsRange
  internal lateinit var kerberosRows: RowsRange
  internal lateinit var keytabGroup: Row
  internal lateinit var jaasGroup: RowsRange
  internal lateinit var passwordGroup: Row
  internal lateinit var usernameRow: Row
  internal lateinit var implicitRows: RowsRange
  internal lateinit var kerberosGroup: RowsRange

  internal lateinit var sourceFolderRows: Row
  private lateinit var driverPathRow: Row


  /**
   * The timeout group starts collapsed.
   */
  override fun getAdditionalComponent(conn: HdfsJavaConnectionData): DialogPanel = panel {
    collapsibleGroup(MessagesBundle.message("settings.connection.header")) {
      row {
        operationTimeout.addToRow(this)
      }
    }.also { it.expanded = false }
  }

  /**
   * On success, the driver's home URI is shown, or the undefined-path text if the driver or its
   * URI is null. On failure, the label gets the undefined text, but the row is hidden because
   * visibility follows success.
   */
  override fun onTestConnectionFinish(createdDriver: Driver?, success: Boolean) {
    if (success) {
      val homeText = createdDriver?.getHomeUri() ?: HdfsMessagesBundle.message("settings.undefined.path")
      homeLabelWrapper.text = homeText
    } else {
      homeLabelWrapper.text = HdfsMessagesBundle.message("settings.undefined.path")
    }
    driverPathRow.visible(success)
  }

  /**
   * Clears the previous result so that a stale home path is not shown while a test runs.
   */
  override fun onTestConnectionStart() {
    driverPathRow.visible(false)
    homeLabelWrapper.text = ""
  }

  /**
   * The same listener fires on edits to the config path text, changes to the auth type, and edits
   * to the address text.
   */
  override fun registerChangeListener(listener: HostAndPortChangeListener) {
    registerOnTextComponent(configPathField.textComponent, listener)
    authTypeChooser.addItemListener { listener.onChange() }
    registerOnTextComponent(address.textComponent, listener)
  }


  /**
   * Example: with kerberosEnabled true and the ticket cache checked, the kinit rows show, the
   * credential rows and the username row hide, and changeVisibilityInKerberosSettings returns at
   * once. The properties map is synced on every call, including when Kerberos is off, so the auth
   * key gets cleared.
   */
  internal fun updateVisibilityOfKerberos() {
    kinitGroup.visible(kerberosEnabled)
    kerberosRows.visible(kerberosEnabled && !useKerberosTicketCache.value)
    usernameRow.visible(!kerberosEnabled)

    updateUiPropertiesField()
    if (kerberosEnabled)
      changeVisibilityInKerberosSettings()
  }

  /**
   * With the ticket cache in use, the credential rows are already hidden, so nothing is adjusted.
   * Example: the SUBJECT id hides the principal and shows only the JAAS rows, while PASSWORD or
   * KEYTAB shows only its own row and the principal.
   */
  internal fun changeVisibilityInKerberosSettings() {
    if (useKerberosTicketCache.value)
      return
    val itemId = kerberosTypeField.value
    kerberosPrincipalField.isVisible = itemId != HdfsKerberosType.SUBJECT.id
    jaasGroup.visible(itemId == HdfsKerberosType.SUBJECT.id)
    passwordGroup.visible(itemId == HdfsKerberosType.PASSWORD.id)
    keytabGroup.visible(itemId == HdfsKerberosType.KEYTAB.id)
  }

  /**
   * EXPLICIT_ADDRESS shows the address and username rows, the properties field and the Kerberos
   * group, while CONFIG_DIRECTORY_AUTH shows only the config path row. Any other value hides both
   * sets, and the Kerberos details are refreshed only for EXPLICIT_ADDRESS.
   */
  private fun updateVisibilitySourceConfig() {
    val authType = authTypeChooser.value
    implicitRows.visible(authType == HdfsPropertySource.EXPLICIT_ADDRESS)
    sourceFolderRows.visible(authType == HdfsPropertySource.CONFIG_DIRECTORY_AUTH)
    implicitProperties.isVisible = authType == HdfsPropertySource.EXPLICIT_ADDRESS
    kerberosGroup.visible(authType == HdfsPropertySource.EXPLICIT_ADDRESS)

    if (authType == HdfsPropertySource.EXPLICIT_ADDRESS) {
      updateVisibilityOfKerberos()
    }
  }

  /**
   * Builds the entries to merge into the properties component. When Kerberos is on, the auth key
   * is set to "kerberos", and because the map starts empty, putIfAbsent always adds the principal
   * pattern "*". When Kerberos is off, the auth key is mapped to null.
   */
  private fun updateUiPropertiesField() {
    val uiProps = mutableMapOf<String, String?>().apply {
      if (kerberosEnabled) {
        this[HADOOP_AUTH_CONF] = HADOOP_AUTH_KERBEROS_KEY
        this.putIfAbsent(HADOOP_NAMENODE_PRINCIPAL_PATTERN_CONF, HADOOP_NAMENODE_PRINCIPAL_PATTERN_DEFAULT)
      }
      else {
        // Reset auth property to default value
        this[HADOOP_AUTH_CONF] = null
      }
    }.entries.associate { it.key to it.value }

    implicitProperties.mergeConfig(uiProps)
  }

  /**
   * A missing properties map counts as empty, so kerberosEnabled becomes true only when the auth
   * key exactly equals "kerberos"; for example, "simple" or an absent key gives false.
   */
  private fun updateUiFromProperties() {
    val properties = implicitProperties.properties.orEmpty()
    kerberosEnabled = properties[HADOOP_AUTH_CONF] == HADOOP_AUTH_KERBEROS_KEY
  }

  /**
   * Within this class it is assigned only by updateUiFromProperties; the checkbox and the combo
   * box do not set it.
   */
  internal var kerberosEnabled = false

  /**
   * The key and value names are Hadoop configuration strings that are merged into the properties
   * map and compared against it.
   */
  companion object {
    val PROPERTIES_KEY = ModificationKey(HdfsMessagesBundle.message("settings.properties"))

    const val HADOOP_AUTH_CONF = "hadoop.security.authentication"
    const val HADOOP_AUTH_KERBEROS_KEY = "kerberos"

    const val HADOOP_NAMENODE_PRINCIPAL_PATTERN_CONF = "dfs.namenode.kerberos.principal.pattern"
    const val HADOOP_NAMENODE_PRINCIPAL_PATTERN_DEFAULT = "*"
  }
}
