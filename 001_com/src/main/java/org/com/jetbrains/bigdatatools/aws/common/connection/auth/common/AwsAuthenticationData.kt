/*
 * Serializable base for AWS auth settings: a type id plus the credentials provider to use.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth.common

import java.io.Serializable

abstract class AwsAuthenticationData : Serializable {
  abstract val authType: String

  abstract val credentialsProvider: BdtAwsCredentialsProvider
}
