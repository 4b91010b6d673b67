/*
 * Presents a connection's saved cookies as an Apache HTTP cookie store, and writes changes back to
 * the connection. It loads the stored cookies into an in-memory store once, at construction. After
 * that, every add, expiry clear and full clear writes the whole set back through
 * CookieAvailable.setCookie.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import java.util.Date
import org.apache.http.client.CookieStore
import org.apache.http.cookie.Cookie
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.cookie.BasicClientCookie
import org.apache.http.impl.cookie.BasicDomainHandler

/** CookieStore that stores cookies inside given Connection. */
class ConnectionCookieStore(val connectionData: CookieAvailable) : CookieStore {
  /**
   * It starts with the connection's stored cookies, or with none when getCookie returns null.
   */
  private val wrapped = BasicCookieStore().also { store ->
    connectionData.getCookie()?.forEach { store.addCookie(it) }
  }

  override fun addCookie(cookie: Cookie?) {
    wrapped.addCookie(cookie)
    saveCookies()
  }

  /**
   * Only BasicClientCookie instances whose domain matches at least one origin are written back. If
   * cookieOrigins is empty, an empty list is saved.
   */
  private fun saveCookies() {
    val cookieOrigins = connectionData.cookieOrigins()
    val cookies = wrapped.cookies
    connectionData.setCookie(cookies.filterIsInstance<BasicClientCookie>()
      .filter { cookie -> cookieOrigins.any { origin -> BasicDomainHandler().match(cookie, origin) } })
  }

  /**
   * Reads come straight from the in-memory store and cause no write.
   */
  override fun getCookies(): MutableList<Cookie> {
    return wrapped.cookies
  }

  override fun clearExpired(date: Date?): Boolean {
    return wrapped.clearExpired(date).also {
      saveCookies()
    }
  }

  override fun clear() {
    return wrapped.clear().also {
      saveCookies()
    }
  }
}
