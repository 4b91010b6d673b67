/*
 * Redirect rule that stops OAuth redirects from being followed and reports them as an
 * OAuth-required error carrying the parsed URI. createException repeats the shouldExclude check,
 * so it must only be called after shouldExclude returned true; otherwise checkNotNull throws
 * IllegalStateException.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.jetbrains.bigdatatools.common.connection.RedirectExclude
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseExceptionData
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseOauthRequiredException
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import java.net.URI

object OauthRedirectExclude : RedirectExclude {
  override fun shouldExclude(redirectUri: String): Boolean = getRedirectOAuthUri(redirectUri) != null

  override fun createException(redirectUri: String, responseInfo: RestResponseExceptionData): RestResponseException {
    val redirectOAuthUri = checkNotNull(getRedirectOAuthUri(redirectUri))
    return RestResponseOauthRequiredException(redirectOAuthUri, responseInfo)
  }

  /**
   * Returns null when the string is not an OAuth request or cannot be parsed as a URI.
   */
  fun getRedirectOAuthUri(redirectUri: String): URI? {
    if (!OAuthRequestUtil.isOauthRequest(redirectUri)) return null
    return BdtUrlUtils.parseUriOrNull(redirectUri)
  }
}
