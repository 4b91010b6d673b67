package com.jetbrains.bigdatatools.common.settings.kerberos

import javax.security.auth.callback.Callback
import javax.security.auth.callback.CallbackHandler
import javax.security.auth.callback.UnsupportedCallbackException

/**
 * For logins from the ticket cache: any question for a name or password fails, so a missing ticket is an error.
 */
class KerberosCacheCallBackHandler : CallbackHandler {
  override fun handle(callbacks: Array<out Callback>) {
    callbacks.firstOrNull()?.let { throw UnsupportedCallbackException(it, "Only the Kerberos ticket cache is used") }
  }
}
