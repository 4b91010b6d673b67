// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps credentials in memory for the life of the process.
 */
class PasswordSafe private constructor() {
  private val store = ConcurrentHashMap<String, Credentials>()

  fun get(attributes: CredentialAttributes): Credentials? = store[attributes.serviceName]

  fun set(attributes: CredentialAttributes, credentials: Credentials?) {
    if (credentials == null) store.remove(attributes.serviceName) else store[attributes.serviceName] = credentials
  }

  companion object {
    val instance: PasswordSafe = PasswordSafe()
  }
}
