/*
 * Edits the password part of a connection's credentials, which credentialsId may select, through a
 * password field seeded from the stored password or left empty. isModified compares the field with
 * the credentials currently on the connection. apply writes only when that check reports a change,
 * and it keeps the stored user name. A validator can be attached that checks the field's contents
 * as a String.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.ui.components.JBPasswordField
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.buildValidator
import com.jetbrains.bigdatatools.settings.defaultui.registerValidator
import javax.swing.JComponent

class PasswordNamedField<D : ConnectionData>(key: ModificationKey,
                                             initSettings: D,
                                             private val credentialsId: String? = null) : WrappedNamedComponent<D>(key) {
  companion object {
    /**
     * With no stored credentials, only non-empty input counts as a change, so an empty field next
     * to missing credentials is not reported as modified. Otherwise the texts are compared: stored
     * "abc" against typed "abd" is a change.
     */
    fun isPasswordChanged(old: Credentials?, field: JBPasswordField): Boolean {
      val cs = field.password
      return if (old == null) cs.isNotEmpty()
      else String(cs) != old.passwordAsString
    }
  }

  private val passwordField = JBPasswordField().apply {
    columns = 1
  }

  init {
    val credentials = initSettings.getCredentials(credentialsId)
    val text = credentials?.passwordAsString ?: ""
    passwordField.text = text
  }

  override fun getValue() = passwordField.password

  override fun getComponent(): JComponent = passwordField

  override fun apply(conn: D) {
    if (isModified(conn)) {
      val credentials = conn.getCredentials(credentialsId)
      // The user name is copied from the existing credentials, or is null if none exist, so only
      // the password is replaced.
      conn.setCredentials(Credentials(credentials?.userName, passwordField.password), credentialsId)
    }
  }

  override fun isModified(conn: D): Boolean {
    return isPasswordChanged(conn.getCredentials(credentialsId), passwordField)
  }

  fun buildAndRegisterValidator(uiDisposable: Disposable,
                                validate: (String) -> String?): ComponentValidator {
    // The validator reads the password as a String each time it runs, so it always checks the
    // field's current contents.
    val validator = buildValidator(passwordField, { String(passwordField.password) }, validate)
    return registerValidator(uiDisposable, validator, passwordField)
  }
}
