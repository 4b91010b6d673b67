/*
 * A fixed set of four authentication kinds for AWS-compatible connections, each with a stored id
 * and a localized title.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth

import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.utils.AwsMessagesBundle

/**
 * How an AWS-compatible connection gets its credentials; connections store the id.
 */
class AuthenticationType private constructor(val id: String, @Nls val title: String) {
  /**
   * Components that render through toString show the localized title.
   */
  override fun toString(): String = title

  /**
   * The private constructor keeps these four as the only instances; AwsAuthUtil matches
   * connections on their ids.
   */
  companion object {
    val DEFAULT = AuthenticationType("default", AwsMessagesBundle.message("auth.type.default"))
    val KEY_PAIR = AuthenticationType("key_pair", AwsMessagesBundle.message("auth.type.direct.name"))
    val PROFILE_FROM_CREDENTIALS_FILE = AuthenticationType("profile", AwsMessagesBundle.message("auth.type.profile"))
    val ANON = AuthenticationType("anon", AwsMessagesBundle.message("auth.type.anon"))
  }
}
