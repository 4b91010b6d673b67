/*
 * Key-pair authentication backed by a single stored credentials entry of the connection, read
 * under a fixed key: the entry's user name is the access key and its password is the secret key.
 * Equality compares both keys, and the provider reads the same entry whenever credentials are
 * requested.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth.keypair

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.AwsAuthenticationData
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData

class BasicCredentialsAwsAuthenticationData(private val connectionData: AwsCompatibleConnectionData) : AwsAuthenticationData() {
  override val authType: String = AuthenticationType.KEY_PAIR.id

  override val credentialsProvider: FromCredAttributesBdtAwsCredentialsProvider
    get() = FromCredAttributesBdtAwsCredentialsProvider(connectionData)

  /**
   * A missing entry or password yields an empty string, so these accessors never throw.
   */
  private fun secretKey(): String = connectionData.getCredentials("S3 basic credentials secret key")?.passwordAsString ?: ""
  private fun accessKey(): String = connectionData.getCredentials("S3 basic credentials secret key")?.userName ?: ""

  /**
   * Hashes only the access key, which stays consistent with equals because equal objects share the
   * access key.
   */
  override fun hashCode(): Int {
    return accessKey().hashCode()
  }

  override fun equals(other: Any?): Boolean = (other as? BasicCredentialsAwsAuthenticationData)?.let {
    val accessKeysEquality = it.accessKey() == accessKey()
    val secretKeysEquality = it.secretKey() == secretKey()
    accessKeysEquality && secretKeysEquality
  } ?: false
}
