/*
 * Turns the connection's stored key-pair entry into a static AWS SDK credentials provider,
 * rereading the entry on every access so that edited keys take effect on the next call.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth.keypair

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.com.jetbrains.bigdatatools.aws.s3.S3MissingCredentialsException
import org.com.jetbrains.bigdatatools.aws.s3.S3MissingSecretKeyException
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider

class FromCredAttributesBdtAwsCredentialsProvider(private val connectionData: AwsCompatibleConnectionData) : BdtAwsCredentialsProvider {
  override val credentials: AwsCredentialsProvider
    get() {
      // A missing entry fails with a missing-credentials error, while an entry without a password
      // fails separately with a missing-secret-key error, so callers can tell the two cases apart.
      val creds = connectionData.getCredentials("S3 basic credentials secret key") ?: throw S3MissingCredentialsException()
      val secretKey = creds.passwordAsString ?: throw S3MissingSecretKeyException()
      // The entry's user name serves as the access key id.
      val awsCredentials = AwsBasicCredentials.create(creds.userName, secretKey)
      return StaticCredentialsProvider.create(awsCredentials)
    }
}
