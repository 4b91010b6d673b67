/*
 * Runs Kerberos logins through JAAS, with the JAAS file path and optional credentials read from
 * and written to KerberosSettings. login first publishes the path as the JAAS system property and
 * refreshes the JVM configuration. It then answers the login module from stored credentials or,
 * when none are stored, relies on the ticket cache alone. Each validate method checks one input
 * and throws a BdtConfigurationException with a localized message on the first problem it finds.
 */
package com.jetbrains.bigdatatools.common.settings.kerberos

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.components.service
import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.settings.kerberos.KerberosSettings
import java.io.File
import javax.security.auth.callback.CallbackHandler
import javax.security.auth.callback.NameCallback
import javax.security.auth.callback.PasswordCallback
import javax.security.auth.callback.UnsupportedCallbackException
import javax.security.auth.login.Configuration
import javax.security.auth.login.LoginContext

/**
 * The Kerberos login of the connections: the JAAS file and the credentials are the ones the Kerberos settings page keeps.
 */
class BdtKerberosManager {
  var jaasPath: String
    get() = KerberosSettings.getInstance().loginConfig
    set(value) {
      KerberosSettings.getInstance().loginConfig = value
    }

  var credentials: Credentials?
    get() = KerberosSettings.getInstance().credentials
    set(value) {
      KerberosSettings.getInstance().credentials = value
    }

  fun setupKerberosValues() {
    // A blank path leaves any earlier value of the system property in place.
    if (jaasPath.isNotBlank()) System.setProperty(JAAS_PROPERTY, jaasPath)
  }

  fun login(jaasEntryName: String): LoginContext {
    setupKerberosValues()
    // The JAAS file is read once and cached, so it is reread for a changed path or new entries.
    if (jaasPath.isNotBlank()) Configuration.getConfiguration().refresh()
    // Without stored credentials the cache-only handler rejects every name and password question,
    // so the login succeeds only from an existing ticket; LoginContext.login throws a
    // LoginException on failure.
    val credentials = credentials ?: return LoginContext(jaasEntryName, KerberosCacheCallBackHandler()).also { it.login() }
    // Fills the name and password from the stored credentials; a callback of any other type aborts
    // the login.
    val handler = CallbackHandler { callbacks ->
      callbacks.forEach {
        when (it) {
          is NameCallback -> it.name = credentials.userName
          is PasswordCallback -> it.password = credentials.password?.chars
          else -> throw UnsupportedCallbackException(it)
        }
      }
    }
    return LoginContext(jaasEntryName, handler).also { it.login() }
  }

  fun validateCacheSupported() {
    // KRB5CCNAME may carry a "FILE:" prefix; once it is stripped, a value that still contains a
    // colon is not checked as a file, and an unset variable passes.
    val cache = System.getenv("KRB5CCNAME")?.removePrefix("FILE:")
    if (cache != null && !cache.contains(':') && !File(cache).exists())
      throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.cache.not.found", cache))
  }

  fun validateJaas() {
    if (jaasPath.isBlank()) throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.jaas.empty"))
    if (!KerberosUtils.isFileExists(jaasPath)) throw BdtConfigurationException(MessagesBundle.message("jaas.does.not.exist", jaasPath))
  }

  fun validateJaasEntry(jaasEntryName: String?) {
    if (jaasEntryName.isNullOrBlank()) throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.jaas.entry.empty"))
    // Entry names are parsed from the file at jaasPath, so a missing file makes every name fail
    // here.
    if (jaasEntryName !in KerberosUtils.parseJaasEntries())
      throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.jaas.entry.not.found", jaasEntryName, jaasPath))
  }

  fun validateKeytab(keytabPath: String?) {
    if (keytabPath.isNullOrBlank()) throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.keytab.empty"))
    if (!KerberosUtils.isFileExists(keytabPath)) throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.keytab.not.found", keytabPath))
  }

  fun validatePassword(password: CharArray?) {
    // An empty array counts as no password.
    if (password == null || password.isEmpty()) throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.password.empty"))
  }

  fun validatePrincipal(principal: String?) {
    if (principal.isNullOrBlank()) throw BdtConfigurationException(MessagesBundle.message("kerberos.validation.principal.empty"))
  }

  companion object {
    private const val JAAS_PROPERTY = "java.security.auth.login.config"

    fun getInstance(): BdtKerberosManager = service()
  }
}
