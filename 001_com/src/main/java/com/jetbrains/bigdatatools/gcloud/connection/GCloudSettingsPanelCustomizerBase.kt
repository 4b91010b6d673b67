/*
 * Builds the settings form shared by Google Cloud connection types and reports the state of the
 * local Cloud SDK. The Google Cloud widgets for auth type, account link, project and credential
 * file come from one GCloudUiSettings instance built at construction. The name, URL and proxy
 * fields are bound to the connection data through property references and settings keys.
 * updateCloudSdkMessage runs the SDK check on the IO dispatcher, then rebuilds bottomPanel. After
 * the update or install dialog it runs the check again.
 */
package com.jetbrains.bigdatatools.gcloud.connection

import com.intellij.bigdatatools.coreUi.connection.ProxyEnableType
import com.intellij.bigdatatools.coreUi.connection.ProxyType
import com.intellij.bigdatatools.coreUi.connection.exception.impl.toPresentableText
import com.intellij.bigdatatools.coreUi.fields.CheckBoxField
import com.intellij.bigdatatools.coreUi.fields.ComboBoxField
import com.intellij.bigdatatools.coreUi.fields.CredentialsHolder
import com.intellij.bigdatatools.coreUi.fields.IntNamedField
import com.intellij.bigdatatools.coreUi.fields.NullableComboBoxField
import com.intellij.bigdatatools.coreUi.fields.PasswordNamedField
import com.intellij.bigdatatools.coreUi.fields.StringNamedField
import com.intellij.bigdatatools.coreUi.fields.StringNonRequiredField
import com.intellij.bigdatatools.coreUi.fields.UsernameNamedField
import com.intellij.bigdatatools.coreUi.fields.WrappedComboBox
import com.intellij.bigdatatools.coreUi.fields.WrappedComponent
import com.intellij.bigdatatools.coreUi.fields.WrappedTextComponent
import com.intellij.bigdatatools.coreUi.settings.CommonSettingsKeys
import com.intellij.bigdatatools.coreUi.settings.defaultui.SettingsPanelCustomizerImpl
import com.intellij.bigdatatools.coreUi.settings.withNotEmptyValidator
import com.intellij.bigdatatools.coreUi.settings.withPortValidator
import com.intellij.bigdatatools.coreUi.settings.withProxyHostValidator
import com.intellij.bigdatatools.coreUi.util.MessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.bigdatatools.gcloud.GCloudUiSettings
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthManager
import com.jetbrains.bigdatatools.gcloud.settings.GCloudSettingsConst
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

/**
 * T fixes the concrete connection type. uiDisposable goes to GCloudUiSettings, every validator and
 * the credentials holder. coroutineScope is shared with GCloudUiSettings and the credentials
 * holder, and is kept for relaunching the SDK check.
 */
abstract class GCloudSettingsPanelCustomizerBase<T : GCloudConnectionData>(
  val project: Project,
  connectionData: T,
  uiDisposable: Disposable,
  protected val coroutineScope: CoroutineScope,
) : SettingsPanelCustomizerImpl<T>() {

  /**
   * Initialized while this base constructor runs, so an override of createGCloudUi runs before the
   * subclass's own properties exist and must not read them. It must also stay declared above the
   * four fields that read from it.
   */
  protected val gCloudUiComponents: GCloudUiSettings = createGCloudUi(connectionData, uiDisposable)

  /**
   * The default builds GCloudUiSettings from the same project, disposable and scope, passing true
   * as its last argument.
   */
  protected open fun createGCloudUi(connectionData: GCloudData, uiDisposable: Disposable): GCloudUiSettings =
    GCloudUiSettings(connectionData, project, uiDisposable, coroutineScope, true)

  /**
   * The getter builds a new list on every access. urlField and changeAccount are not in it, so a
   * subclass that wants them must add them itself.
   */
  override val defaultFields: List<WrappedComponent<in T>>
    get() = listOf(
      nameField,
      authTypeChooser,
      googleProject,
      credentialFileChooser,
      proxyEnableComboBox,
      proxyTypeComboBox,
      proxyPortField,
      proxyHostField,
      proxyAuthEnabledCheckbox,
      proxyLoginField,
      proxyPasswordField,
    )

  /**
   * These four properties reuse the components owned by gCloudUiComponents rather than creating
   * new bindings, so both objects see the same state.
   */
  val authTypeChooser: NullableComboBoxField<GCloudData, String> = gCloudUiComponents.authTypeChooser
  val changeAccount: ActionLink = gCloudUiComponents.changeAccount
  val googleProject: WrappedComboBox<GCloudData, String> = gCloudUiComponents.googleProject
  val credentialFileChooser: WrappedTextComponent<GCloudData, *> = gCloudUiComponents.credentialFileChooser

  /**
   * Optional field stored under GCS_CUSTOM_URL. It has no validator, so an empty value is
   * accepted.
   */
  val urlField: StringNonRequiredField<GCloudConnectionData> = StringNonRequiredField(
    GCloudConnectionData::urlProperty,
    GCloudSettingsConst.GCS_CUSTOM_URL,
    connectionData,
  )

  /**
   * Rejects an empty name and shows the validator.nameField message.
   */
  val nameField: WrappedTextComponent<GCloudConnectionData, *> =
    StringNamedField(
      GCloudConnectionData::nameProperty, CommonSettingsKeys.NAME_KEY, connectionData
    ).withNotEmptyValidator(uiDisposable, MessagesBundle.message("validator.nameField")
    )

  /**
   * Offers every ProxyEnableType entry in declaration order, each labeled by its title.
   */
  var proxyEnableComboBox: ComboBoxField<GCloudConnectionData, ProxyEnableType> = ComboBoxField(
    GCloudConnectionData::proxyEnableComboBoxProperty,
    CommonSettingsKeys.PROXY_ENABLE_TYPE_KEY,
    connectionData, ProxyEnableType.entries.toTypedArray(),
  ) { it.title }

  /**
   * Unlike the enable combo box, it has no label mapper, so entries show with the combo box's
   * default rendering.
   */
  val proxyTypeComboBox: ComboBoxField<GCloudConnectionData, ProxyType> = ComboBoxField(
    GCloudConnectionData::proxyTypeComboBoxProperty,
    CommonSettingsKeys.PROXY_TYPE_KEY,
    connectionData, ProxyType.entries.toTypedArray(),
  )

  val proxyAuthEnabledCheckbox: CheckBoxField<GCloudConnectionData> = CheckBoxField(
    GCloudConnectionData::proxyAuthEnabledCheckboxProperty,
    CommonSettingsKeys.ENABLE_PROXY_AUTH_KEY, connectionData,
  )

  /**
   * The host validator is given proxyEnableComboBox, so that field must be initialized above this
   * one. Declaration order matters here.
   */
  val proxyHostField: WrappedTextComponent<GCloudConnectionData, *> = StringNamedField(
    GCloudConnectionData::proxyHostFieldProperty,
    CommonSettingsKeys.PROXY_HOST_KEY, connectionData,
  ).withProxyHostValidator(uiDisposable, proxyEnableComboBox)


  /**
   * Integer-backed field with the shared port validator attached.
   */
  val proxyPortField: WrappedTextComponent<GCloudConnectionData, *> = IntNamedField(
    GCloudConnectionData::proxyPortFieldProperty,
    CommonSettingsKeys.PROXY_PORT_KEY, connectionData,
  ).withPortValidator(uiDisposable)

  /**
   * One holder keyed by PROXY_CREDENTIALS_ID backs both the login and password fields, so the two
   * always read and write the same stored credentials.
   */
  private val proxyCredentials: CredentialsHolder<GCloudConnectionData> = CredentialsHolder(
    connectionData, GCloudConnectionData.PROXY_CREDENTIALS_ID, uiDisposable, coroutineScope,
  )

  val proxyLoginField: UsernameNamedField<GCloudConnectionData> =
    UsernameNamedField(CommonSettingsKeys.PROXY_LOGIN_KEY, proxyCredentials)

  val proxyPasswordField: PasswordNamedField<GCloudConnectionData> =
    PasswordNamedField(CommonSettingsKeys.PROXY_PASSWORD_KEY, proxyCredentials)

  // Holds the Cloud SDK status messages, hidden until there is something to show
  protected val bottomPanel = JPanel(BorderLayout()).apply {
    border = CompoundBorder(JBUI.Borders.emptyLeft(10), IdeBorderFactory.createBorder(10))
    isVisible = false
  }

  // Checks the local Cloud SDK and shows a hint to update or install it, or the error if the check failed
  protected suspend fun updateCloudSdkMessage() {
    try {
      // The check runs on the IO dispatcher so the event thread is not blocked while the SDK is
      // inspected.
      val validationResult = withContext(Dispatchers.IO) {
        GcloudAuthManager.getInstance().validateCloudSdk()
      }

      // Each branch calls removeAll first, so repeated checks replace the previous message instead
      // of stacking rows.
      when (validationResult) {
        GcloudAuthManager.CloudSdkValidationResult.UP_TO_DATE -> {
          withContext(Dispatchers.EDT) {
            bottomPanel.removeAll()
            bottomPanel.isVisible = false
          }
        }

        GcloudAuthManager.CloudSdkValidationResult.OUT_OF_DATE -> {
          withContext(Dispatchers.EDT) {
            bottomPanel.removeAll()
            bottomPanel.add(panel {
              row {
                icon(AllIcons.General.Warning).gap(RightGap.SMALL)
                text(GcloudMessagesBundle.message("gcs.sdk.update")) {
                  // Clicking the hint opens the update dialog, then checks again. For example,
                  // OUT_OF_DATE, then the user updates, then UP_TO_DATE, which empties and hides
                  // the panel.
                  GcloudAuthManager.getInstance().showUpdateDialog(project)

                  // Launched rather than called directly, because the link's click handler is not
                  // a suspend context.
                  coroutineScope.launch {
                    updateCloudSdkMessage()
                  }
                }
              }
            })

            bottomPanel.isVisible = true
          }
        }

        GcloudAuthManager.CloudSdkValidationResult.NOT_FOUND -> {
          withContext(Dispatchers.EDT) {
            bottomPanel.removeAll()
            bottomPanel.add(panel {
              row {
                icon(AllIcons.General.Warning).gap(RightGap.SMALL)
                text(GcloudMessagesBundle.message("gcs.sdk.install")) {
                  // Same flow as the update hint: the install dialog, then a fresh check that
                  // replaces this message.
                  GcloudAuthManager.getInstance().showInstallDialog(project)

                  coroutineScope.launch {
                    updateCloudSdkMessage()
                  }
                }
              }
            })
          }

          bottomPanel.isVisible = true
        }
      }
    }
    catch (e: Throwable) {
      // Cancellation is rethrown so that coroutine cancellation propagates instead of being shown
      // as an error message.
      if (e is CancellationException) throw e
      // The error row has no link, so the check is not rerun from here. It runs again only when
      // updateCloudSdkMessage is called anew.
      bottomPanel.removeAll()
      bottomPanel.add(panel {
        row {
          icon(AllIcons.General.Error).gap(RightGap.SMALL)
          text(e.toPresentableText())
        }
      })

      bottomPanel.isVisible = true
    }
  }

}
