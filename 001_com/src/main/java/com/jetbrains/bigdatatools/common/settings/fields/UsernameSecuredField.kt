/*
 * Edits the user name of the connection's credentials, under credentialsId when one is given, in a
 * masked password field. The field starts with the stored user name, or is empty. value returns
 * the field's characters. apply writes only when isModified finds a difference, pairing the new
 * name with the stored password, which is null if no credentials existed.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.credentialStore.Credentials
import com.intellij.ui.components.JBPasswordField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JTextField

class UsernameSecuredField<D : ConnectionData>(key: ModificationKey, initSettings: D, private val credentialsId: String? = null) : WrappedNamedComponent<D>(key) {
  private val userNameField = JBPasswordField()

  init {
    userNameField.columns = 1
    val credentials = initSettings.getCredentials(credentialsId)
    val userName = credentials?.userName ?: ""
    userNameField.text = userName
  }

  override val value: CharArray
    get() = userNameField.password

  override val component: JTextField
    get() = userNameField

  override fun apply(conn: D) {
    if (isModified(conn)) {
      // The masked characters are turned into a String because Credentials takes the user name as
      // a string.
      val userName = String(userNameField.password)
      val old = conn.getCredentials(credentialsId)
      conn.setCredentials(Credentials(userName, old?.password), credentialsId)
    }
  }

  override fun isModified(conn: D): Boolean {
    return isUsernameChanged(conn.getCredentials(credentialsId), userNameField)
  }

  companion object {
    fun isUsernameChanged(old: Credentials?, new: JBPasswordField) = old.let {
      // With no stored credentials, any typed character counts as a change. Otherwise the typed
      // name is compared with the stored one, so a null stored name against an empty field also
      // counts as changed.
      if (it == null) new.password.isNotEmpty() else String(new.password) != it.userName
    }
  }
}
