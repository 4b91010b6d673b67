/*
 * Lets a connection store cookies and name the origins those cookies may belong to.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import org.apache.http.cookie.CookieOrigin
import org.apache.http.impl.cookie.BasicClientCookie

interface CookieAvailable {
  companion object {
    const val OAUTH_COOKIE_ID = "cookie"
  }

  fun setCookie(cookies: List<BasicClientCookie>)
  /**
   * Returns null when nothing is stored, which ConnectionCookieStore treats as no cookies.
   */
  fun getCookie(): List<BasicClientCookie>?
  fun cookieOrigins(): Collection<CookieOrigin>
}
