/*
 * Reports failed SOCKS proxy authentication using a localized short description.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.connection.exception.impl.RestSocksProxyAuthenticationRequiredException
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtSocksProxyAuthenticationException(override val cause: RestSocksProxyAuthenticationRequiredException) : BdtAuthenticationException() {
  override val shortDescription: String = MessagesBundle.message("connection.error.common.auth.proxy.socks")

  /**
   * Unlike the other authentication exceptions, the message comes from the wrapped REST exception,
   * while the localized short description stays available separately.
   */
  override val message: String?
    get() = cause.message
}
