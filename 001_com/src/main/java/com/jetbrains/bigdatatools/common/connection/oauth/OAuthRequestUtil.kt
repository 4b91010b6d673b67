/*
 * Reads and rewrites query parameters of OAuth2 authorization request URIs. Every lookup goes
 * through findParameter, which returns the first parameter with the given name, or null.
 * isOauthRequest instead parses a raw query string and accepts it when response_type equals code.
 * replaceOauthRedirect builds a new URI with redirect_uri set to the given value.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import org.apache.http.client.utils.URIBuilder
import org.apache.http.client.utils.URLEncodedUtils
import java.net.URI
import java.nio.charset.StandardCharsets

object OAuthRequestUtil {
  private const val RESPONSE_TYPE_PARAM = "response_type"
  private const val REDIRECT_URI_PARAM = "redirect_uri"
  private const val STATE_PARAM = "state"

  fun getOauthRequestParams(): List<String> {
    return listOf(
      RESPONSE_TYPE_PARAM,
      REDIRECT_URI_PARAM,
      STATE_PARAM,
      "client_id",
      "scope",
      "code_challenge",
      "code_challenge_method",
      "request_uri")
  }

  fun isOauthRequest(oauthRequest: String): Boolean {
    val parameters = URLEncodedUtils.parse(oauthRequest, StandardCharsets.UTF_8)
    // For example, response_type=code&client_id=x gives true, while response_type=token gives
    // false.
    return parameters.any { it.name == RESPONSE_TYPE_PARAM && it.value == "code" }
  }

  fun findOauthRedirect(authRequest: URI): String? {
    return findParameter(authRequest, REDIRECT_URI_PARAM)
  }

  fun oauthRedirectHost(authRequest: URI): String? {
    val redirectUri = findParameter(authRequest, REDIRECT_URI_PARAM)
    // Null when redirect_uri is absent or its parsed form is null.
    return redirectUri?.let { BdtUrlUtils.parseUriOrNull(it) }?.host
  }

  private fun findParameter(uri: URI, parameterName: String): String? {
    val params = URIBuilder(uri).queryParams
    return params.firstOrNull { it.name == parameterName }?.value
  }

  fun findState(uri: URI): String? {
    return findParameter(uri, STATE_PARAM)
  }

  fun replaceOauthRedirect(oauthRequest: URI, redirect: String): URI {
    val uriBuilder = URIBuilder(oauthRequest)
    // setParameter replaces any existing redirect_uri values, or adds the parameter if it is
    // missing.
    uriBuilder.setParameter(REDIRECT_URI_PARAM, redirect)
    return uriBuilder.build()
  }
}
