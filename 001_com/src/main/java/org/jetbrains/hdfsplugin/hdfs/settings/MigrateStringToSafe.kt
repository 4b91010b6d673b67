/*
 * Serves as a delegate for a connection's credential stored at safeKey, merging in a legacy value
 * taken from unhandledProps under oldPropName. The value fills the password when isPassword is set
 * and the user name otherwise.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.credentialStore.Credentials
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlin.reflect.KProperty

// Property delegate that moves a legacy plain-string property into the credential store under safeKey.
class MigrateStringToSafe(private val safeKey: String,
  private val oldPropName: String,
  private val isPassword: Boolean = false,
  private val defaultVal: String? = null) {
  operator fun getValue(connectionData: ConnectionData, property: KProperty<*>): Credentials? {
    var creds = connectionData.getCredentials(safeKey)
    // remove both reads and deletes the legacy entry, so only the first read sees it and later
    // reads just return the stored credential.
    val oldVal = connectionData.unhandledProps.remove(oldPropName)?.toString()
    // A default is written only when there is neither a legacy value nor stored credentials.
    if (oldVal == null && creds == null && defaultVal != null) {
      creds = if (isPassword) Credentials(null, defaultVal) else Credentials(defaultVal)
      return updateCreds(connectionData, creds)
    }
    if (oldVal == null) {
      return creds
    }

    // Example: stored (user "a", password "p"), isPassword false and legacy "b" give (user "b",
    // password "p"); the other half is kept.
    creds = when {
      creds == null && !isPassword -> Credentials(oldVal)
      creds == null && isPassword -> Credentials(null, oldVal)
      creds != null && !isPassword -> Credentials(oldVal, creds.password)
      creds != null && isPassword -> Credentials(creds.userName, oldVal)
      else -> error("Can't happen")
    }
    return updateCreds(connectionData, creds)
  }

  private fun updateCreds(connectionData: ConnectionData, creds: Credentials): Credentials? {
    // Returns a fresh read from the store, not the object just built.
    connectionData.setCredentials(creds, safeKey)
    return connectionData.getCredentials(safeKey)
  }

  operator fun setValue(connectionData: ConnectionData, property: KProperty<*>, any: Credentials?) {
    connectionData.setCredentials(any, safeKey)
  }
}
