/*
 * Builds the connection page's fields, each bound to a property or credential of the
 * ZeppelinConnectionData it is given. It lays them out in a MigPanel in the order name, URL,
 * anonymous, user, password, ZTools. The user and password rows are shown only while the anonymous
 * box is unticked, and a change listener on that box keeps them in step. Fields write through to
 * the shared connectionData, so the page and the connection stay in step.
 */
package com.intellij.bigdatatools.zeppelin.settings

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.ui.MigPanel
import javax.swing.JComponent

/**
 * The Zeppelin connection page: name, URL, and the user and password unless the server is anonymous.
 */
class ZeppelinSettingsCustomizer(project: Project, connectionData: ZeppelinConnectionData, uiDisposable: Disposable)
  : SettingsPanelCustomizer<ZeppelinConnectionData>() {
  /**
   * Name and URL each carry a not-empty validator registered with uiDisposable, so a blank value
   * is flagged.
   */
  private val nameField = StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable)
  private val urlField = StringNamedField(ConnectionData::uri, CommonSettingsKeys.URL_KEY, connectionData).withNotEmptyValidator(uiDisposable)
  private val anonymousField = CheckBoxField(ZeppelinConnectionData::anonymous, CommonSettingsKeys.ANONYMOUS_KEY, connectionData)
  private val userField = UsernameNamedField(CommonSettingsKeys.LOGIN_KEY, connectionData)
  private val passwordField = PasswordNamedField(CommonSettingsKeys.PASS_KEY, connectionData)
  private val ztoolsField = CheckBoxField(ZeppelinConnectionData::ztoolsEnabled,
                                          ModificationKey(ZepMessagesBundle.message("settings.ztools.enabled")), connectionData)

  /**
   * Both credential fields follow the anonymous box together. For example, ticking it leaves only
   * name, URL and the two check boxes visible.
   */
  private fun updateVisibility() {
    userField.isVisible = !anonymousField.value
    passwordField.isVisible = !anonymousField.value
  }

  /**
   * The same six fields in the same order as the panel lays them out.
   */
  override fun getDefaultFields(): List<WrappedComponent<in ZeppelinConnectionData>> =
    listOf(nameField, urlField, anonymousField, userField, passwordField, ztoolsField)

  override fun getDefaultComponent(fields: List<WrappedComponent<in ZeppelinConnectionData>>, conn: ZeppelinConnectionData): JComponent =
    MigPanel().apply {
      row(nameField)
      row(urlField)
      block(anonymousField.component)
      row(userField)
      row(passwordField)
      block(ztoolsField.component)
      // Called once before the listener is added, so that the first layout already matches the
      // stored anonymous value rather than waiting for a click.
      updateVisibility()
      anonymousField.component.addChangeListener { updateVisibility() }
    }
}
