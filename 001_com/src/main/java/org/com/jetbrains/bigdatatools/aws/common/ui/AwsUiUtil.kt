/*
 * Picks the label shown for a connection's authentication method by comparing its stored type id
 * against the known AuthenticationType ids.
 */
package org.com.jetbrains.bigdatatools.aws.common.ui

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.jetbrains.hdfsplugin.utils.AwsMessagesBundle

object AwsUiUtil {
  /**
   * Key-pair and anonymous types map to bundle messages, a credentials-file profile shows its
   * profile name, and any other id, including an unknown one, falls back to the default message.
   */
  fun getAuthName(connectionData: AwsCompatibleConnectionData): String {
    val activeAuthenticationType = connectionData.activeAuthenticationType
    return if (activeAuthenticationType == AuthenticationType.KEY_PAIR.id)
      AwsMessagesBundle.message("auth.type.direct.name")
    else if (activeAuthenticationType == AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id)
      connectionData.profileName
    else if (activeAuthenticationType == AuthenticationType.ANON.id)
      AwsMessagesBundle.message("auth.type.anon")
    else AwsMessagesBundle.message("auth.type.default")
  }
}
