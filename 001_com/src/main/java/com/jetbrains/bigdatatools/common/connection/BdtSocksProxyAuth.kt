/*
 * Registers and removes per-id SOCKS proxy credentials with the IDE's shared proxy support.
 * addProxyAuth does nothing for null settings, missing credentials or non-SOCKS types; otherwise
 * it installs an authenticator under the id, and removeProxyAuth with the same id takes it off.
 */
package com.jetbrains.bigdatatools.common.connection

import com.intellij.util.proxy.CommonProxy
import com.intellij.util.proxy.NonStaticAuthenticator
import java.net.PasswordAuthentication

object BdtSocksProxyAuth {

  fun addProxyAuth(proxySettings: ProxySettings?, id: String) {
    if (proxySettings == null)
      return

    val credentials = proxySettings.credentials ?: return
    if (proxySettings.type != ProxyType.SOCKS)
      return
    CommonProxy.getInstance().ensureAuthenticator()
    CommonProxy.getInstance().setCustomAuth(id, object : NonStaticAuthenticator() {
      override fun getPasswordAuthentication(): PasswordAuthentication? {
        // Credentials go only to the configured proxy: the host is compared trimmed and without
        // regard to case, then the port is checked. A null password is sent as an empty one.
        val clientId = requestingHost.lowercase().trim()
        val serverId = proxySettings.host.lowercase().trim()
        if (clientId != serverId)
          return null

        if (proxySettings.port != requestingPort)
          return null

        return PasswordAuthentication(credentials.userName, credentials.password?.chars ?: CharArray(0))
      }
    })
  }

  fun removeProxyAuth(id: String) {
    CommonProxy.getInstance().removeCustomAuth(id)
  }
}
