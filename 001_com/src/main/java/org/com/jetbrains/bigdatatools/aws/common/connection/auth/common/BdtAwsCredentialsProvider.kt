/*
 * Wraps an AWS SDK credentials provider behind a single read-only property.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection.auth.common

import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider

interface BdtAwsCredentialsProvider {
  val credentials: AwsCredentialsProvider
}
