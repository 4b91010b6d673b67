/*
 * Application-wide Kerberos options. The plain options live in a KerberosState that the platform
 * saves to bigdatatools_kerberos.xml through getState and loadState. Credentials are kept apart in
 * PasswordSafe under one fixed service name. The setters only change the state, and listeners hear
 * about changes only when settingsChanged is called, so callers set the values first and then
 * notify.
 */
package com.jetbrains.bigdatatools.settings.kerberos

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import java.util.concurrent.CopyOnWriteArrayList

@State(name = "BigDataToolsKerberosSettings", storages = [Storage("bigdatatools_kerberos.xml")])
class KerberosSettings : PersistentStateComponent<KerberosSettings.KerberosState> {
  /**
   * Every parameter has a default, which gives the class the no-argument constructor the state
   * serializer needs; the mutable vars let it be filled in from the XML.
   */
  class KerberosState(var enabled: Boolean = false,
                      var krb5Config: String = "",
                      var loginConfig: String = "",
                      var useSubjectCredsOnly: Boolean = false,
                      var krb5Debug: Boolean = false,
                      var jgssDebug: Boolean = false)

  private var state = KerberosState()
  /**
   * Copy-on-write so a listener may add or remove listeners while being notified.
   */
  private val listeners = CopyOnWriteArrayList<KerberosSettingsListener>()

  var enabled: Boolean
    get() = state.enabled
    set(value) {
      state.enabled = value
    }

  var krb5Config: String
    get() = state.krb5Config
    set(value) {
      state.krb5Config = value
    }

  var loginConfig: String
    get() = state.loginConfig
    set(value) {
      state.loginConfig = value
    }

  var useSubjectCredsOnly: Boolean
    get() = state.useSubjectCredsOnly
    set(value) {
      state.useSubjectCredsOnly = value
    }

  var krb5Debug: Boolean
    get() = state.krb5Debug
    set(value) {
      state.krb5Debug = value
    }

  var jgssDebug: Boolean
    get() = state.jgssDebug
    set(value) {
      state.jgssDebug = value
    }

  /**
   * Read from and written to PasswordSafe on each access and never kept in the state, so it is not
   * written to the XML file.
   */
  var credentials: Credentials?
    get() = PasswordSafe.instance.get(credentialAttributes)
    set(value) {
      PasswordSafe.instance.set(credentialAttributes, value)
    }

  fun settingsChanged() {
    listeners.forEach { it.kerberosSettingsChanged() }
  }

  fun addListener(listener: KerberosSettingsListener) {
    listeners.add(listener)
  }

  fun removeListener(listener: KerberosSettingsListener) {
    listeners.remove(listener)
  }

  override fun getState(): KerberosState = state

  override fun loadState(state: KerberosState) {
    // Replaces the whole state object; the getters see the loaded values at once, but no listener
    // is notified.
    this.state = state
  }

  companion object {
    /**
     * A single fixed attribute, so the application holds one set of Kerberos credentials.
     */
    private val credentialAttributes = CredentialAttributes(generateServiceName("BigDataTools", "Kerberos"))

    fun getInstance(): KerberosSettings = ApplicationManager.getApplication().getService(KerberosSettings::class.java)
  }
}
