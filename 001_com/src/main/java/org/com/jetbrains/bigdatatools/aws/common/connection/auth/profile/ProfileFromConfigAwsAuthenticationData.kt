/*
 * Profile-based authentication resolves a named profile from AWS config and credentials files
 * through the shared profile provider factory. The provider object is recreated on each read, and
 * it recomputes its inputs from the connection data every time credentials are requested. Equality
 * and hashing use only the profile name.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth.profile

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.AwsAuthenticationData
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import org.com.jetbrains.bigdatatools.aws.common.credentials.profiles.ProfileCredentialProviderFactory
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider

class ProfileFromConfigAwsAuthenticationData(private val connectionData: AwsCompatibleConnectionData) : AwsAuthenticationData() {
  override val authType: String = AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id

  override val credentialsProvider: BdtAwsCredentialsProvider
    get() = object : BdtAwsCredentialsProvider {
      override val credentials: AwsCredentialsProvider
        get() {
          // A blank name falls back to the profile called default.
          val profileName = connectionData.profileName.takeIf { it.isNotBlank() } ?: "default"
          // Blank paths count as unset and become null.
          val profileConfigPath = connectionData.profileConfigPath?.takeIf { it.isNotBlank() }
          // Custom paths apply only when the flag is exactly true; for example, a set config path
          // with the flag null or false still passes null.
          val profileConfigPathToUse = profileConfigPath.takeIf { connectionData.isCustomCredPathUsed == true }

          val profileCredsPath = connectionData.profileCredentialsPath?.takeIf { it.isNotBlank() }
          val profileCredsPathToUse = profileCredsPath.takeIf { connectionData.isCustomCredPathUsed == true }

          return ProfileCredentialProviderFactory.instance.getOrCreate(profileName, profileConfigPathToUse, profileCredsPathToUse)
        }
    }

  override fun hashCode(): Int {
    return connectionData.profileName.hashCode()
  }

  /**
   * Two instances with the same profile name but different file paths compare equal.
   */
  override fun equals(other: Any?): Boolean = (other as? ProfileFromConfigAwsAuthenticationData)?.let {
    it.connectionData.profileName == this@ProfileFromConfigAwsAuthenticationData.connectionData.profileName
  } ?: false
}
