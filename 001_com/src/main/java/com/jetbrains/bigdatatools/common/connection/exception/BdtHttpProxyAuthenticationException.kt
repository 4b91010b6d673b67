/*
 * Reports failed HTTP proxy authentication, keeping the required causing throwable and a fixed
 * localized description.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtHttpProxyAuthenticationException(override val cause: Throwable) : BdtAuthenticationException() {
  override val shortDescription: String = MessagesBundle.message("connection.error.common.auth.proxy.http")
}
