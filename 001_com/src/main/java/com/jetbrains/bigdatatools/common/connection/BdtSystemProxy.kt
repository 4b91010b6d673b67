/*
 * Reads the IDE's proxy configuration as ProxySettings for one URL, returning null when the IDE
 * would not proxy that URL. The SOCKS flag picks the type, the host is trimmed, the exception list
 * becomes ignoreHost, and credentials are always built from the stored login and password.
 */
package com.jetbrains.bigdatatools.common.connection

import com.intellij.credentialStore.Credentials
import com.intellij.util.net.HttpConfigurable

object BdtSystemProxy {
  fun getIdeaProxySettings(fullUrl: String): ProxySettings? {
    val httpConfigurable = HttpConfigurable.getInstance()
    if (!httpConfigurable.isHttpProxyEnabledForUrl(fullUrl))
      return null

    val ignoreHosts = httpConfigurable.PROXY_EXCEPTIONS
    return ProxySettings(type = if (httpConfigurable.PROXY_TYPE_IS_SOCKS) ProxyType.SOCKS else ProxyType.HTTP,
                         host = httpConfigurable.PROXY_HOST.trim(),
                         port = httpConfigurable.PROXY_PORT,
                         credentials = Credentials(httpConfigurable.proxyLogin, httpConfigurable.plainProxyPassword),
                         ignoreHost = ignoreHosts)
  }
}
