/*
 * Edits the password of one credential id of a connection, prefilled from its current credentials.
 * apply keeps the stored user name and only buffers the new pair on the connection, which reaches
 * the safe when saveCredentials runs.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.credentialStore.Credentials
import com.intellij.ui.components.JBPasswordField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

class PasswordNamedField<D : ConnectionData>(key: ModificationKey,
                                             initSettings: D,
                                             private val credentialKey: String? = null) : WrappedNamedComponent<D>(key) {
  private val passwordField = JBPasswordField().apply {
    columns = 1
    text = initSettings.getCredentials(credentialKey)?.passwordAsString ?: ""
  }

  override val value: CharArray
    get() = passwordField.password

  override val component: JBPasswordField
    get() = passwordField

  override fun apply(conn: D) {
    if (isModified(conn)) {
      val credentials = conn.getCredentials(credentialKey)
      conn.setCredentials(Credentials(credentials?.userName, passwordField.password), credentialKey)
    }
  }

  override fun isModified(conn: D): Boolean {
    val old = conn.getCredentials(credentialKey)
    val typed = String(passwordField.password)
    // With nothing stored, an empty field counts as unchanged, so applying a blank form creates no
    // credentials.
    return if (old == null) typed.isNotEmpty() else typed != (old.passwordAsString ?: "")
  }
}
