/*
 * Carries what an HTTP connection needs: its URL, group id, optional basic-auth credentials,
 * proxy, cookie store and redirect exclusions.
 */
package com.jetbrains.bigdatatools.common.connection

import com.intellij.credentialStore.Credentials
import org.apache.http.client.CookieStore

open class ConnectionConfig(val url: String = "",
                            val connectionGroupId: String = "",
                            val basicAuthCredentials: Credentials? = null,
                            val proxy: ProxySettings? = null,
                            val cookieStore: CookieStore? = null,
                            val redirectExcludes: List<RedirectExclude> = emptyList()) {
  /**
   * Basic auth is on exactly when credentials are given.
   */
  val enableBasicAuth: Boolean
    get() = basicAuthCredentials != null
}
