/*
 * Edits the user name part of the connection's credentials, looked up under credentialsId when one
 * is given. The text field starts with the stored user name, or is empty when there are no
 * credentials. apply writes only when isModified finds a difference. It builds new Credentials
 * from the typed name and the previously stored password, so editing the name keeps the password.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.credentialStore.Credentials
import com.intellij.ui.components.JBTextField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JTextField

class UsernameNamedField<D : ConnectionData>(key: ModificationKey, initSettings: D, private val credentialsId: String? = null) : WrappedNamedComponent<D>(key) {

  private val userNameField = JBTextField(1)


  init {
    val credentials = initSettings.getCredentials(credentialsId)
    val userName = credentials?.userName ?: ""
    userNameField.text = userName

  }

  /**
   * toCharArray returns a new array on each read.
   */
  override val value: CharArray
    get() = userNameField.text.toCharArray()

  override val component: JBTextField
    get() = userNameField

  override fun apply(conn: D) {
    if(isModified(conn)) {
      val userName = userNameField.text
      val old = conn.getCredentials(credentialsId)
      // With no previous credentials, the password is stored as null.
      conn.setCredentials(Credentials(userName, old?.password), credentialsId)
    }
  }

  override fun isModified(conn: D): Boolean {
    return isUsernameChanged(conn.getCredentials(credentialsId), userNameField)
  }

  companion object {
    /**
     * With no stored credentials, any non-empty text counts as a change. Otherwise the text is
     * compared with the stored name, so a stored null name against empty text "" also counts as
     * changed.
     */
    fun isUsernameChanged(old: Credentials?, new: JTextField) = old.let {
      if (it == null) new.text.isNotEmpty() else new.text != it.userName
    }
  }
}
