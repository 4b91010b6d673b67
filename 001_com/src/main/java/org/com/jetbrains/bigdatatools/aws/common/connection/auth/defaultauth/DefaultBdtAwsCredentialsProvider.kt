/*
 * Supplies the AWS SDK default credentials chain; every read of the property builds a new provider
 * from the builder, and nothing is cached.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth.defaultauth

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider

class DefaultBdtAwsCredentialsProvider : BdtAwsCredentialsProvider {
  override val credentials: DefaultCredentialsProvider
    get() {
      return DefaultCredentialsProvider.builder().build()
    }
}
