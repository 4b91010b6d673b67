/*
 * Builds the EMR connection form on top of the shared AWS-compatible form, adding a region picker
 * and an authentication block that offers three authentication types. The auth type combo controls
 * what is visible: a listener reruns updateAuthStatus on every change, so the key fields appear
 * only for the key-pair type and the credentials helper adjusts its own fields. getDefaultFields
 * says which fields are bound to EmrConnectionData. getDefaultComponent lays them out in a
 * MigPanel in a fixed order, with the proxy block last.
 */
package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.ui.MigPanel
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsCompatibleSettingsCustomizer
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsComponentsBuilder
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsCredentialsComponents
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import javax.swing.JComponent

/**
 * The EMR connection page: name, region, authentication (default chain, keys or a profile) and proxy.
 */
class EmrSettingsCustomizer(connectionData: EmrConnectionData, uiDisposable: Disposable)
  : AwsCompatibleSettingsCustomizer<EmrConnectionData>(connectionData, uiDisposable) {
  private val authComponents = AwsCredentialsComponents(connectionData, uiDisposable,
                                                        arrayOf(AuthenticationType.DEFAULT, AuthenticationType.KEY_PAIR,
                                                                AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE))

  /**
   * The cast relies on the helper's chooser holding the authentication type id as a String, which
   * updateAuthStatus compares with AuthenticationType.KEY_PAIR.id.
   */
  @Suppress("UNCHECKED_CAST")
  private val authTypeChooser = authComponents.authTypeChooser as ComboBoxField<EmrConnectionData, String>

  private val regionCombobox = AwsComponentsBuilder.createRegionComponent(connectionData, null)

  /**
   * Called once at construction so the first visibility matches the stored authentication type
   * before the user changes anything.
   */
  init {
    authTypeChooser.component.addItemListener { updateAuthStatus() }
    updateAuthStatus()
  }

  /**
   * accessKey and secretKey come from the base customizer. The secret field copies the access
   * field's visibility, so the two always show or hide together.
   */
  private fun updateAuthStatus() {
    accessKey.isVisible = authTypeChooser.value == AuthenticationType.KEY_PAIR.id
    secretKey.isVisible = accessKey.isVisible
    authComponents.updateVisibility()
  }

  /**
   * The base fields keep their place at the front. The region, auth type and profile-related
   * fields are appended after them.
   */
  override fun getDefaultFields(): List<WrappedComponent<in EmrConnectionData>> =
    super.getDefaultFields() + listOf<WrappedComponent<in EmrConnectionData>>(regionCombobox, authTypeChooser, authComponents.profileName, authComponents.userCustomConfigPath,
                                      authComponents.profileConfigPath, authComponents.profileCredentialsPath)

  override fun getDefaultComponent(fields: List<WrappedComponent<in EmrConnectionData>>, conn: EmrConnectionData): JComponent =
    MigPanel().apply {
      row(nameField)
      row(regionCombobox)
      separatorRow()
      shortRow(HdfsMessagesBundle.message("s3.auth.type"), authTypeChooser.component)
      // The left gap is on only for the rows that depend on the auth type, and it is switched off
      // again before the proxy block.
      setGapLeft(true)
      row(accessKey)
      row(secretKey)
      row(authComponents.profileName)
      // The custom config path is added directly with a spanning, wrapping constraint instead of
      // through row().
      add(authComponents.userCustomConfigPath.component, UiUtil.gapLeftSpanXWrap)
      row(authComponents.profileCredentialsPath)
      row(authComponents.profileConfigPath)
      row(authComponents.connStatusPanel)
      row(authComponents.actionLink)
      setGapLeft(false)
      separatorRow()
      block(proxyPanel.create())
    }
}
