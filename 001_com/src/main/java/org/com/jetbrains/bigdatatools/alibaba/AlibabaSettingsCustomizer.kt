/*
 * Builds the settings form for an Alibaba OSS connection on top of the shared S3-compatible
 * customizer, with a region drop-down, bucket chooser, authentication type, key fields, a profile
 * picked from an INI credentials file, and a proxy panel. The chosen authentication type alone
 * decides which auth rows are visible. updateAuthStatus applies it once at construction and again
 * on every change of the combo box. The profile list is read from the credentials file at
 * construction and read again whenever the path field's text changes, and a failed read gives an
 * empty list. getDefaultFields adds the Alibaba-specific fields to the inherited ones.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.common.utils.IniEditor
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.ActionLink
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortChangeListener
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortProvider
import com.jetbrains.bigdatatools.common.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedDropDownList
import com.jetbrains.bigdatatools.common.ui.MigPanel
import java.io.File
import javax.swing.event.DocumentEvent
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType.Companion.DEFAULT
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType.Companion.KEY_PAIR
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType.Companion.PROFILE_FROM_CREDENTIALS_FILE
import org.com.jetbrains.bigdatatools.aws.s3.ui.ProfileNameEntity
import org.com.jetbrains.bigdatatools.aws.s3.ui.S3CompatibleComponents
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.S3_PROFILE_CONFIG_PATH
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst.S3_PROFILE_NAME
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleSettingsCustomizer
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AlibabaSettingsCustomizer(connectionData: AlibabaConnectionData, uiDisposable: Disposable) : S3CompatibleSettingsCustomizer<AlibabaConnectionData>(connectionData, uiDisposable), HostAndPortProvider {
  /**
   * If the path field names an existing file, that file is revealed. Otherwise a file is created
   * through the utility, its absolute path is written into the field, which reloads the profiles
   * through the document listener, and then it is revealed. A null result from creation ends the
   * action silently.
   */
  private val actionLink = ActionLink(HdfsMessagesBundle.message("open.credentials")) {
    val file = profileCredentialsPath.textComponent.text?.let { File(it) }
    if (file != null && file.exists()) {
      RevealFileAction.openFile(file.toPath())
      return@ActionLink
    }
    val newFile = AlibabaOssConnectionUtils.createCredentialFileIfDoesNotExists(file) ?: return@ActionLink
    profileCredentialsPath.textComponent.text = newFile.absolutePath
    RevealFileAction.openFile(newFile.toPath())
  }

  /**
   * Binds to region, offers REGIONS and falls back to the first entry in that list.
   */
  private val endpoint = WrappedDropDownList(AlibabaConnectionData::region, AlibabaConnectionData.REGIONS, REGION, connectionData, AlibabaConnectionData.REGIONS.first())


  /**
   * Reads the profiles once, from the stored path, where null becomes the empty string. Any
   * Throwable is logged at info level and yields an empty array, so the form still opens.
   */
  private val profiles: Array<ProfileNameEntity> = kotlin.run {
    try {
      loadProfileNames(connectionData.profileCredentialsPath.orEmpty())
    }
    catch (t: Throwable) {
      logger.info(t)
      emptyArray()
    }
  }
  /**
   * updateAuthStatus compares the chooser's value against the ids of these three types.
   */
  private val authTypes = arrayOf(DEFAULT, KEY_PAIR, PROFILE_FROM_CREDENTIALS_FILE)
  private val authTypeChooser = S3CompatibleComponents.getAuthTypeComponent(connectionData, authTypes) as ComboBoxField<AlibabaConnectionData, String>
  /**
   * Offers the profiles loaded above and falls back to an entry named "default".
   */
  private val profileName = WrappedDropDownList(AlibabaConnectionData::profileName, profiles, S3_PROFILE_NAME, connectionData, ProfileNameEntity("default"))
  /**
   * The listener below uses profileName, which Kotlin has already initialized because properties
   * initialize in declaration order.
   */
  private val profileCredentialsPath = run {
    val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor()
    val component = BrowseTextField(AlibabaConnectionData::profileCredentialsPath, S3_PROFILE_CONFIG_PATH, connectionData,
                                    HdfsMessagesBundle.message("alibaba.settings.credentials.file"),
                                    fileChooserDescriptor = descriptor).withNotEmptyValidator(uiDisposable)
    // Reload the profile list whenever the credentials file path changes
    component.textComponent.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        val path = component.textComponent.text
        // Every edit of the path, including each keystroke, rereads the file. A partial or
        // unreadable path gives an empty list rather than an error.
        profileName.updateItems(try {
          loadProfileNames(path)
        } catch (_: Throwable) {
          emptyArray()
        } as Array<RenderableEntity>)
      }
    })
    component
  }

  /**
   * Runs after all property initializers, so the chooser and the rows it toggles exist. The first
   * call matches visibility to the stored type.
   */
  init {
    authTypeChooser.component.addItemListener { updateAuthStatus() }
    updateAuthStatus()
  }


  /**
   * Every auth row is always added, and updateAuthStatus only toggles visibility. The auth rows
   * are indented between the two setGapLeft calls.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in AlibabaConnectionData>>, conn: AlibabaConnectionData): MigPanel =
    MigPanel().apply {
      row(nameField)
      shortRow(endpoint)
      addBucketChooserPanel(this)
      separatorRow()
      shortRow(HdfsMessagesBundle.message("s3.auth.type"), authTypeChooser.component)
      setGapLeft(true)
        row(accessKey)
        row(secretKey)
        row(profileName)
        row(profileCredentialsPath)
        row(actionLink)
      setGapLeft(false)
      separatorRow()
      block(proxyPanel.create())
    }

  override fun getDefaultFields(): List<WrappedComponent<in AlibabaConnectionData>> {
    // These are appended after the inherited fields, and endpoint is the region drop-down.
    val additionalFields = listOf(authTypeChooser, profileName, profileCredentialsPath, endpoint)
    return super.getDefaultFields() + additionalFields
  }

  /**
   * With KEY_PAIR, only the access and secret keys show. With PROFILE_FROM_CREDENTIALS_FILE, the
   * profile name, path and link show. With DEFAULT, only the link shows.
   */
  private fun updateAuthStatus() {
    val authType = authTypeChooser.value

    accessKey.isVisible = authType == KEY_PAIR.id
    secretKey.isVisible = accessKey.isVisible

    profileName.isVisible = authType == PROFILE_FROM_CREDENTIALS_FILE.id
    profileCredentialsPath.isVisible = authType == PROFILE_FROM_CREDENTIALS_FILE.id
    actionLink.isVisible = authType == PROFILE_FROM_CREDENTIALS_FILE.id || authType == DEFAULT.id
  }

  /**
   * Listeners are accepted but never stored or notified here.
   */
  override fun registerChangeListener(listener: HostAndPortChangeListener) {}

  /**
   * Each section name in the INI file becomes one profile entry. Load errors propagate to the
   * callers, which catch them.
   */
  private fun loadProfileNames(fileName: String): Array<ProfileNameEntity> {
    val iniProfile = IniEditor()
    iniProfile.load(fileName)
    val list = iniProfile.sectionNames();
    return list.map { ProfileNameEntity(it) }.toTypedArray()
  }

  companion object {
    private val logger = Logger.getInstance(this::class.java)
    /**
     * Modification key for the region drop-down.
     */
    val REGION = ModificationKey(HdfsMessagesBundle.message("settings.alibaba.region"))

  }
}
