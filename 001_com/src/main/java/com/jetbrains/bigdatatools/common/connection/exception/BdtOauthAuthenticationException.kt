/*
 * Signals that OAuth2 authorization is required, wrapping the REST exception that reported it and
 * exposing a fixed localized description as the message.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseOauthRequiredException
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtOauthAuthenticationException(override val cause: RestResponseOauthRequiredException) : BdtAuthenticationException() {
  override val shortDescription: String = MessagesBundle.message("connection.error.common.auth.oauth2")
}
