/*
 * Holds the settings common to every stored connection and keeps its credentials out of them.
 * Reads come from the IDE password safe, keyed by innerId plus an optional credential id, but
 * setCredentials only buffers values in pendingCredentials. saveCredentials writes that buffer to
 * the safe and empties it. forgetCredentials drops the buffer and clears every id from
 * credentialIds in the safe. copyFrom copies the buffer too, so an edited copy reads back its own
 * unsaved credentials.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import java.util.UUID

open class ConnectionData(var name: String = "") {
  /**
   * Keys the credentials in the safe, and copyFrom overwrites it, so a copy and its source read
   * the same stored credentials.
   */
  var innerId: String = UUID.randomUUID().toString()
  var isEnabled: Boolean = true
  var uri: String = ""
  var isPerProject: Boolean = false
  var groupId: String = ""

  /**
   * Stored values that no property of this class reads any more (e.g. from an older version); they are stored again
   * unless a migration removes them.
   */
  val unhandledProps: MutableMap<String, Any?> = LinkedHashMap()

  // Credentials set here wait until the connection is stored, so a copy under edit or test leaves the safe as it was.
  private val pendingCredentials = LinkedHashMap<String, Credentials?>()

  fun getCredentials(id: String?): Credentials? {
    val key = id ?: ""
    // A buffered entry wins even when it is null, so a cleared password reads as null before
    // saving instead of falling back to the safe.
    return if (pendingCredentials.containsKey(key)) pendingCredentials[key] else PasswordSafe.instance.get(credentialAttributes(key))
  }

  fun setCredentials(credentials: Credentials?, id: String?) {
    pendingCredentials[id ?: ""] = credentials
  }

  internal fun saveCredentials() {
    pendingCredentials.forEach { (id, credentials) -> PasswordSafe.instance.set(credentialAttributes(id), credentials) }
    pendingCredentials.clear()
  }

  internal fun forgetCredentials() {
    pendingCredentials.clear()
    credentialIds().forEach { PasswordSafe.instance.set(credentialAttributes(it), null) }
  }

  open fun credentialIds(): List<String> = listOf("")

  open fun copyFrom(other: ConnectionData): ConnectionData {
    name = other.name
    innerId = other.innerId
    isEnabled = other.isEnabled
    uri = other.uri
    isPerProject = other.isPerProject
    groupId = other.groupId
    unhandledProps.clear()
    unhandledProps.putAll(other.unhandledProps)
    pendingCredentials.clear()
    pendingCredentials.putAll(other.pendingCredentials)
    return this
  }

  open fun migrate() {
  }

  open fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<out ConnectionData> =
    throw UnsupportedOperationException("No settings page for ${javaClass.name}")

  /**
   * The id is appended after a slash only when it is non-empty: innerId "abc" with id "" gives
   * "abc", and with id "proxy" gives "abc/proxy".
   */
  private fun credentialAttributes(id: String) =
    CredentialAttributes(generateServiceName("BigDataTools", innerId + (id.takeIf { it.isNotEmpty() }?.let { "/$it" } ?: "")))

  override fun toString(): String = name
}

fun httpUrl(conn: ConnectionData): String = BdtUrlUtils.getFullHttpUrl(conn.uri)
