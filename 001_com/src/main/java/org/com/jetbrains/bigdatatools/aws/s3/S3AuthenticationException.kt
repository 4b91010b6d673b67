/*
 * Wraps an S3Exception as the tool's authentication failure, giving a bundled short description
 * alongside the S3 message.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.jetbrains.bigdatatools.common.connection.exception.BdtAuthenticationException
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import software.amazon.awssdk.services.s3.model.S3Exception

class S3AuthenticationException(override val cause: S3Exception) : BdtAuthenticationException() {
  override val shortDescription: String = HdfsMessagesBundle.message("connection.error.s3.auth.failed")

  /**
   * Falls back to the short description when the S3 exception carries no message of its own.
   */
  override val message: String = cause.message ?: shortDescription
}
