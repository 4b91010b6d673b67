/*
 * Turns a connection's stored authentication type id into the matching authentication data, whose
 * credentials provider supplies the credentials.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.AwsAuthenticationData
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.defaultauth.DefaultAwsAuthenticationData
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.keypair.BasicCredentialsAwsAuthenticationData
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.profile.ProfileFromConfigAwsAuthenticationData
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider

object AwsAuthUtil {
  /**
   * The authentication data of the connection's active authentication type; unknown ids use the default chain.
   */
  fun getPrimaryAuthentication(connectionData: AwsCompatibleConnectionData): AwsAuthenticationData =
    when (connectionData.activeAuthenticationType) {
      // Key-pair and profile data are built from the connection on each call.
      AuthenticationType.KEY_PAIR.id -> BasicCredentialsAwsAuthenticationData(connectionData)
      AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id -> ProfileFromConfigAwsAuthenticationData(connectionData)
      // Anonymous access shares one object, since it needs nothing from the connection.
      AuthenticationType.ANON.id -> AnonymousAwsAuthenticationData
      else -> DefaultAwsAuthenticationData()
    }

  /**
   * Anonymous data pairs the ANON id with the SDK's anonymous provider, so requests go unsigned.
   */
  private object AnonymousAwsAuthenticationData : AwsAuthenticationData() {
    override val authType: String = AuthenticationType.ANON.id

    /**
     * A single wrapper around AnonymousCredentialsProvider, created once together with the object.
     */
    override val credentialsProvider: BdtAwsCredentialsProvider = object : BdtAwsCredentialsProvider {
      override val credentials: AwsCredentialsProvider = AnonymousCredentialsProvider.create()
    }
  }
}
