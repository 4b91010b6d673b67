/*
 * Turns failures from a REST call into the connection exception types used elsewhere. wrapRest
 * runs the request lambda and rethrows JSON encoding errors, response errors, SOCKS proxy auth
 * errors and execution errors as their Bdt counterparts; any other exception passes through
 * unchanged. Response errors go through the open transformToResponseException, which subclasses
 * can override.
 */
package com.jetbrains.bigdatatools.common.connection

import com.jetbrains.bigdatatools.common.connection.exception.BdtConnectionException
import com.jetbrains.bigdatatools.common.connection.exception.BdtHttpAuthenticationException
import com.jetbrains.bigdatatools.common.connection.exception.BdtHttpProxyAuthenticationException
import com.jetbrains.bigdatatools.common.connection.exception.BdtOauthAuthenticationException
import com.jetbrains.bigdatatools.common.connection.exception.BdtRestExecutionException
import com.jetbrains.bigdatatools.common.connection.exception.BdtSocksProxyAuthenticationException
import com.jetbrains.bigdatatools.common.connection.exception.BdtUnexpectedRestResponseException
import com.jetbrains.bigdatatools.common.connection.exception.BdtWrongFormatResponseJsonException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestExecutionException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseOauthRequiredException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestSocksProxyAuthenticationRequiredException
import com.squareup.moshi.JsonEncodingException

@Suppress("LeakingThis")
open class BdtRestExceptionHelper {

  fun <T> wrapRest(requestAndParse: () -> T): T {
    try {
      return requestAndParse()
    }
    catch (e: JsonEncodingException) {
      throw BdtWrongFormatResponseJsonException(e)
    }
    catch (e: RestResponseException) {
      throw transformToResponseException(e)
    }
    catch (e: RestSocksProxyAuthenticationRequiredException) {
      throw BdtSocksProxyAuthenticationException(e)
    }
    catch (e: RestExecutionException) {
      throw BdtRestExecutionException(e)
    }
  }

  open fun transformToResponseException(e: RestResponseException): BdtConnectionException {
    return when {
      // Status 407 means the proxy asked for authentication, so it is matched before the 401/403
      // branch.
      e.actualCode in listOf(407) -> BdtHttpProxyAuthenticationException(e)
      e.actualCode in listOf(403, 401) -> {
        val wwwAuthenticateHeaders = e.data.response.getHeaders("WWW-Authenticate")
        // The WWW-Authenticate check comes before the OAuth subtype check, so a 401 carrying that
        // header is an HTTP auth failure even when it is OAuth-required. A plain 403 without the
        // header becomes an unexpected response.
        if (wwwAuthenticateHeaders.isNotEmpty())
          BdtHttpAuthenticationException(e)
        else if (e is RestResponseOauthRequiredException)
          BdtOauthAuthenticationException(e)
        else
          BdtUnexpectedRestResponseException(e)
      }
      // Other codes, such as 400, still map to the OAuth exception when the error is the
      // OAuth-required subtype.
      e is RestResponseOauthRequiredException -> BdtOauthAuthenticationException(e)
      else -> BdtUnexpectedRestResponseException(e)
    }
  }

}
