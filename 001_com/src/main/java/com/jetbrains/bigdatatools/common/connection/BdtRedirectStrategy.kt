/*
 * Follows the wrapped strategy, which is lax by default, for every redirect decision, and adds one
 * veto: a redirect the wrapped strategy accepts is refused when its Location header matches any
 * exclude. The header lookup ignores case, and a response without Location is never vetoed here.
 */
package com.jetbrains.bigdatatools.common.connection

import org.apache.http.HttpRequest
import org.apache.http.HttpResponse
import org.apache.http.client.RedirectStrategy
import org.apache.http.impl.client.DefaultRedirectStrategy
import org.apache.http.impl.client.LaxRedirectStrategy
import org.apache.http.protocol.HttpContext

class BdtRedirectStrategy(private val wrapped: DefaultRedirectStrategy = LaxRedirectStrategy(),
                          private val excludes: List<RedirectExclude>) : RedirectStrategy by wrapped {
  companion object {
    fun getRedirectUri(response: HttpResponse): String? = response.getFirstHeader("location")?.value
  }

  override fun isRedirected(request: HttpRequest, response: HttpResponse, context: HttpContext): Boolean {
    if (!wrapped.isRedirected(request, response, context))
      return false

    val redirectUri = getRedirectUri(response)
    if (redirectUri != null && excludes.any { it.shouldExclude(redirectUri) })
      return false
    return true
  }

}
