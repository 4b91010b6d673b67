/*
 * Builds the Swing fields for choosing how AWS credentials are obtained: an authentication type
 * chooser, a checkbox with credentials and config file paths, a profile drop-down, a link that
 * opens the credentials file and a status row whose link clears cached credentials. All fields are
 * bound to the shared connectionData. Ticking the checkbox or editing either path reloads the
 * profile list from the profile files. Choosing a profile or calling updateVisibility refreshes
 * the status row from the cache of ProfileCredentialProviderFactory. The profile list is first
 * read while the object is built, so every field that read uses must be declared above it.
 */
package org.com.jetbrains.bigdatatools.aws.common.ui

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.common.settings.fields.NullableCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedDropDownList
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeNotOnEdt
import java.awt.event.ActionListener
import java.awt.event.ItemEvent
import java.io.File
import javax.swing.SwingUtilities
import javax.swing.event.DocumentEvent
import org.com.jetbrains.bigdatatools.aws.common.connection.AwsConnectionUtils
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.credentials.profiles.ProfileCredentialProviderFactory
import org.com.jetbrains.bigdatatools.aws.common.credentials.profiles.loader.ProfileReader
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.aws.s3.ui.ProfileNameEntity
import org.com.jetbrains.bigdatatools.aws.s3.ui.S3CompatibleComponents
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst
import org.jetbrains.hdfsplugin.utils.AwsMessagesBundle
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

/**
 * authTypes limits what the authentication type chooser offers. uiDisposable scopes the not-empty
 * validators on the credentials path and the profile name.
 */
class AwsCredentialsComponents(val connectionData: AwsCompatibleConnectionData, uiDisposable: Disposable,
                               authTypes: Array<AuthenticationType>) {
  val userCustomConfigPath = NullableCheckBoxField(
    AwsCompatibleConnectionData::isCustomCredPathUsed, HdfsSettingsConst.S3_CUSTOM_CRED_FILE_PATH, connectionData).also {
    // The methods called here read authTypeChooser and profileName, which are set further down, so
    // this relies on the checkbox firing only after construction.
    it.checkBoxField.addActionListener {
      updateVisibility()
      updateProfileList()
    }
  }

  val profileCredentialsPath = BrowseTextField(AwsCompatibleConnectionData::profileCredentialsPath,
                                                                                            HdfsSettingsConst.S3_PROFILE_CREDENTIALS_PATH,
                                                                                            connectionData,
                                                                                            HdfsMessagesBundle.message(
                                                                                              "dialog.title.s3.profiles.credentials.file"),
                                                                                            fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor()).also {
    // Any edit of this path reloads the profile list. Unlike the config path below, it must also
    // not be empty.
    it.setupOnCredPathUpdate()
    it.withNotEmptyValidator(uiDisposable)
  }

  val profileConfigPath = BrowseTextField(AwsCompatibleConnectionData::profileConfigPath, HdfsSettingsConst.S3_PROFILE_CONFIG_PATH,
                                                              connectionData,
                                                              HdfsMessagesBundle.message("dialog.title.s3.profiles.config.file"),
                                                              fileChooserDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor()).also {
    it.setupOnCredPathUpdate()
  }

  val actionLink = ActionLink(HdfsMessagesBundle.message("open.credentials"), ActionListener {
    try {
      // With custom paths on, the file is the live non-blank text of the field, and it is opened
      // only if it already exists. Otherwise the default credentials file is used, created first
      // when missing, so there is always a file to reveal.
      val credFile = if (userCustomConfigPath.value)
        profileCredentialsPath.textComponent.text.takeIf { it.isNotBlank() }?.let { File(it) }
                     else
                       AwsConnectionUtils.defaultCredentialFile.takeIf { it.exists() }
                       ?: AwsConnectionUtils.createCredentialFileIfDoesNotExists()
      if (credFile != null && credFile.exists())
        RevealFileAction.openFile(credFile.toPath())
    }
    catch (t: Throwable) {
      // Any failure, including creating the default file, is shown as a notification and is not
      // rethrown from the Swing listener.
      RfsNotificationUtils.showExceptionMessage(null, t)
    }
  })

  private val connectionStatusLabel = JBLabel("")

  private val connectionLogout = ActionLink(MessagesBundle.message("action.invalidate.title")) {
    // The cache is cleared off the event thread, and the status is refreshed back on it through
    // invokeLater. With no profile selected, nothing happens.
    executeNotOnEdt {
      val profile = profileName.value?.id ?: return@executeNotOnEdt
      // The paths go through customPath, as in updateConnectionStatus, so the entry cleared is the
      // same one that is looked up there.
      val creds = customPath(profileCredentialsPath.value)
      val config = customPath(profileConfigPath.value)
      ProfileCredentialProviderFactory.getInstance().clearCache(profile, config, creds)
      SwingUtilities.invokeLater { updateConnectionStatus() }
    }
  }

  val connStatusPanel: MigPanel = MigPanel().apply {
    row(connectionStatusLabel, connectionLogout)
  }

  val authTypeChooser = S3CompatibleComponents.getAuthTypeComponent(connectionData, authTypes)

  /**
   * Read once, after the path fields, checkbox and chooser it uses are set. A failed read is
   * logged at info level and leaves an empty list, so the drop-down starts with no selection.
   */
  private val profiles = try {
    loadProfileNames()
  }
  catch (t: Throwable) {
    logger.info(t)
    emptyArray()
  }

  val profileName = WrappedDropDownList(AwsCompatibleConnectionData::profileName, profiles, HdfsSettingsConst.S3_PROFILE_NAME,
                                        connectionData, profiles.firstOrNull()).also {
    // Only SELECTED events refresh the status, so a selection change that also fires DESELECTED
    // updates it once.
    it.component.addItemListener { change ->
      if (change.stateChange == ItemEvent.SELECTED)
        updateConnectionStatus()
    }
    it.withNotEmptyValidator(uiDisposable, HdfsSettingsConst.S3_PROFILE_NAME.label)
  }

  /**
   * Example: with profile authentication and the checkbox cleared, the checkbox and drop-down show
   * but both path fields hide. With DEFAULT authentication, the open-credentials link is the only
   * one of these shown.
   */
  fun updateVisibility() {
    val authType = authTypeChooser.value
    userCustomConfigPath.isVisible = (authType == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id)
    profileName.isVisible = (authType == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id)
    profileConfigPath.isVisible = (authType == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id &&
                                 userCustomConfigPath.checkBoxField.isSelected)
    profileCredentialsPath.isVisible = (authType == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id &&
                                      userCustomConfigPath.checkBoxField.isSelected)
    actionLink.setVisible(authType == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id ||
                          authType == AuthenticationType.DEFAULT.id)
    updateConnectionStatus()
  }

  /**
   * The status row shows only for profile authentication with a selected profile that the provider
   * factory reports as cached, and it then names that profile.
   */
  fun updateConnectionStatus() {
    val authType = authTypeChooser.value
    if (authType != AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id) {
      connStatusPanel.setVisible(false)
      return
    }
    val profile = profileName.value?.id ?: return
    val creds = customPath(profileCredentialsPath.value)
    val config = customPath(profileConfigPath.value)
    val isCached = ProfileCredentialProviderFactory.getInstance().isCached(profile, config, creds)
    if (!isCached) {
      connStatusPanel.setVisible(false)
      return
    }
    connStatusPanel.setVisible(true)
    connectionStatusLabel.text = AwsMessagesBundle.message("settings.credentials.cached", profile)
  }

  // Custom paths are only honoured for profile authentication with the custom path option enabled
  /** A custom path of the profile files, as the provider is keyed: only while custom paths are used and when set. */
  private fun customPath(path: String) = path.takeIf { it.isNotBlank() && userCustomConfigPath.value }

  /**
   * Each path is used only when it is non-blank, profile authentication is chosen and custom paths
   * are on. Otherwise null is passed to ProfileReader for that file.
   */
  private fun loadProfileNames(): Array<ProfileNameEntity> {
    val configFile = profileConfigPath.value
      .takeIf { it.isNotBlank() }
      ?.takeIf { authTypeChooser.value == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id && userCustomConfigPath.value }

    val credsFile = profileCredentialsPath.value
      .takeIf { it.isNotBlank() }
      ?.takeIf { authTypeChooser.value == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id && userCustomConfigPath.value }
    return ProfileReader.getProfilesNames(configFile, credsFile).map { ProfileNameEntity(it) }.toTypedArray()
  }

  /**
   * Both path fields share this listener, so each change to either text rereads the profile files.
   */
  private fun BrowseTextField<AwsCompatibleConnectionData>.setupOnCredPathUpdate() {
    this.textComponent.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        updateProfileList()
      }
    })
  }


  /**
   * Unlike the read at construction, a failure here is not logged, and the drop-down is just
   * emptied.
   */
  private fun updateProfileList() {
    val profileNames = try {
      loadProfileNames()
    }
    catch (t: Throwable) {
      emptyArray<ProfileNameEntity>()
    }
    this.profileName.updateItems(profileNames)
  }


  companion object {
    private val logger = Logger.getInstance(this::class.java)
  }
}
