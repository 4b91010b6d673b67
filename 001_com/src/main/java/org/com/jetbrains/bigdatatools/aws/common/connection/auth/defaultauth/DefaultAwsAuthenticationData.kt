/*
 * Settings for the default authentication mode: they hold no fields, and each read of the
 * credentials provider builds a new default provider wrapper.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth.defaultauth

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.AwsAuthenticationData

class DefaultAwsAuthenticationData : AwsAuthenticationData() {
  override val authType: String = AuthenticationType.DEFAULT.id

  override val credentialsProvider: DefaultBdtAwsCredentialsProvider
    get() = DefaultBdtAwsCredentialsProvider()
}
