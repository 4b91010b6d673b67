/*
 * Converts the IDE's HttpConfigurable proxy configuration into ProxySettings for one URL,
 * returning null when the IDE would not proxy that URL.
 */
package com.jetbrains.bigdatatools.connection

import com.intellij.credentialStore.Credentials
import com.intellij.util.net.HttpConfigurable
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType

object BdtSystemProxy {

  /**
   * Returns proxy settings configured in the IDE for [fullUrl].
   *
   * @return Null if proxy disabled. ProxySettings instance otherwise.
   */
  fun getIdeaProxySettings(fullUrl: String): ProxySettings? {
    val ideaSettings = HttpConfigurable.getInstance()

    if (!ideaSettings.isHttpProxyEnabledForUrl(fullUrl)) return null
    val ignores = ideaSettings.PROXY_EXCEPTIONS

    // Any configured proxy that is not SOCKS is treated as HTTP.
    val proxyType = if (ideaSettings.PROXY_TYPE_IS_SOCKS) ProxyType.SOCKS else ProxyType.HTTP

    // Login and plain password are copied whether or not proxy authentication is enabled.
    val credentials = Credentials(ideaSettings.proxyLogin, ideaSettings.plainProxyPassword)
    val host = ideaSettings.PROXY_HOST
    return ProxySettings(proxyType, host, ideaSettings.PROXY_PORT, credentials, ignores)
  }
}
