/*
 * Builds the settings page for a Yandex storage connection. It offers four authentication types.
 * The init block takes the shared AwsCredentialsComponents apart into typed fields, then wires the
 * auth-type combo box so that each change updates which credential fields are visible.
 * getDefaultComponent lays those fields out in rows, and getDefaultFields adds them to the base
 * class's bound fields so their values are loaded and saved too.
 */
package org.com.jetbrains.bigdatatools.yandex

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortChangeListener
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortProvider
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.NullableCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.fields.WrappedDropDownList
import com.jetbrains.bigdatatools.common.ui.MigPanel
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsCredentialsComponents
import org.com.jetbrains.bigdatatools.aws.s3.ui.ProfileNameEntity
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleSettingsCustomizer
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

internal class YandexStorageSettingsCustomizer(connectionData: YandexStorageConnectionData, uiDisposable: Disposable) :
  S3CompatibleSettingsCustomizer<YandexStorageConnectionData>(connectionData, uiDisposable), HostAndPortProvider {

  private val authComponents: AwsCredentialsComponents
  private val authTypeChooser: ComboBoxField<YandexStorageConnectionData, String>
  private val profileName: WrappedDropDownList<AwsCompatibleConnectionData, ProfileNameEntity>
  private val userCustomConfigPath: NullableCheckBoxField<AwsCompatibleConnectionData>
  private val profileConfigPath: BrowseTextField<AwsCompatibleConnectionData>
  private val profileCredentialsPath: BrowseTextField<AwsCompatibleConnectionData>

  init {
    // The order of this array sets the order of the choices in the auth-type combo box.
    val authTypes = arrayOf(
      AuthenticationType.DEFAULT,
      AuthenticationType.KEY_PAIR,
      AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE,
      AuthenticationType.ANON
    )
    authComponents = AwsCredentialsComponents(connectionData, uiDisposable, authTypes)
    // The cast is unchecked, so it does not verify the combo box's connection-data type parameter
    // at runtime.
    @Suppress("UNCHECKED_CAST")
    authTypeChooser = authComponents.authTypeChooser as ComboBoxField<YandexStorageConnectionData, String>
    profileName = authComponents.profileName
    userCustomConfigPath = authComponents.userCustomConfigPath
    profileConfigPath = authComponents.profileConfigPath
    profileCredentialsPath = authComponents.profileCredentialsPath
    // A change of auth type shows or hides the credential fields right away.
    authTypeChooser.component.addItemListener { updateAuthStatus() }
    // Applies visibility once for the value that is already stored, because the item listener
    // fires only on later changes.
    updateAuthStatus()
  }

  /**
   * The rows run in this order: name, bucket chooser, auth settings indented between
   * setGapLeft(true) and setGapLeft(false), and the proxy panel. Each block is set off by a
   * separator.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in YandexStorageConnectionData>>,
                                   conn: YandexStorageConnectionData) = MigPanel().apply {
    row(nameField)
    addBucketChooserPanel(this)

    separatorRow()

    shortRow(HdfsMessagesBundle.message("s3.auth.type"), authTypeChooser.component)
    setGapLeft(true)

    row(accessKey)

    row(secretKey)

    row(profileName)

    // Added directly rather than as a row, so the checkbox takes the left gap and the next row
    // starts on a new line.
    this.add(userCustomConfigPath.component, UiUtil.gapLeftWrap)

    row(profileCredentialsPath)

    row(profileConfigPath)

    row(authComponents.actionLink)

    setGapLeft(false)

    separatorRow()
    block(proxyPanel.create())
  }

  override fun getDefaultFields(): List<WrappedComponent<in YandexStorageConnectionData>> {
    // accessKey and secretKey are left out here; they are only placed in the layout and made
    // visible or hidden.
    val moreFields = listOf<WrappedComponent<in YandexStorageConnectionData>>(authTypeChooser, profileName, userCustomConfigPath, profileCredentialsPath,
                            profileConfigPath)
    return super.getDefaultFields() + moreFields
  }

  /**
   * Empty by design: with a fixed endpoint there is no host or port to report changes for.
   */
  override fun registerChangeListener(listener: HostAndPortChangeListener) = Unit

  /**
   * For example, choosing KEY_PAIR shows accessKey and secretKey, and choosing ANON hides both.
   * authComponents then updates its own profile-related fields.
   */
  private fun updateAuthStatus() {
    val authType = authTypeChooser.value
    accessKey.isVisible = authType == AuthenticationType.KEY_PAIR.id
    secretKey.isVisible = accessKey.isVisible
    authComponents.updateVisibility()
  }
}
