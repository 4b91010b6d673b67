package org.com.jetbrains.bigdatatools.aws.common.driver

import org.com.jetbrains.bigdatatools.aws.common.connection.auth.common.BdtAwsCredentialsProvider
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider

/**
 * Hands the driver's SDK clients the credentials of its connection. While a refresh the user asked for runs, the
 * credential providers may ask the user (e.g. for a profile's MFA code): [isDialogAllowed] is set for that time.
 */
class AwsCredentialController(private val credentialsProvider: BdtAwsCredentialsProvider) {
  private val dialogsAllowed = ThreadLocal.withInitial { false }

  val isDialogAllowed: Boolean
    get() = dialogsAllowed.get()

  val credentials: AwsCredentialsProvider
    get() = credentialsProvider.credentials

  fun <T> wrapWithAllowDialogs(allowDialogs: Boolean, body: () -> T): T {
    val previous = dialogsAllowed.get()
    dialogsAllowed.set(allowDialogs)
    try {
      return body()
    }
    finally {
      dialogsAllowed.set(previous)
    }
  }
}
