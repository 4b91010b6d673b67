/*
 * Signals that a response needs OAuth, and keeps the URI to redirect to.
 */
package com.jetbrains.bigdatatools.common.connection.exception.impl

import java.net.URI

class RestResponseOauthRequiredException(val redirectUrl: URI, data: RestResponseExceptionData) : RestResponseException(data) {
  /**
   * Replaces the detailed response text with the redirect target.
   */
  override val message: String get() = "Resource requires OAuth, redirect to $redirectUrl"
}
