package com.jetbrains.bigdatatools.connection

import com.intellij.util.proxy.CommonProxy
import com.intellij.util.proxy.NonStaticAuthenticator
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.connection.ProxyType
import java.net.PasswordAuthentication

object BdtSocksProxyAuth {

  /**
   * Allows provide socks auth settings when connecting by custom client.
   */
  fun addProxyAuth(proxySettings: ProxySettings?, id: String) {
    // Registers nothing without credentials or for a non-SOCKS proxy; the id is the key that
    // removeProxyAuth later uses.
    val credentials = proxySettings?.credentials ?: return

    if (proxySettings.type != ProxyType.SOCKS) return

    // Answers only requests for this proxy's host and port.
    CommonProxy.getInstance().setCustomAuth(id, object : NonStaticAuthenticator() {
      override fun getPasswordAuthentication(): PasswordAuthentication? {
        // The host comparison ignores case and surrounding spaces; a request for any other host or
        // port gets null.
        val requestingHost = getRequestingHost().toLowerCase().trim()

        if (requestingHost != proxySettings.host?.toLowerCase()?.trim())
          return null

        if (proxySettings.port != requestingPort)
          return null

        val userName = credentials.userName
        // A missing password is sent as an empty array.
        val userPassword = credentials.password?.chars ?: charArrayOf()
        return PasswordAuthentication(userName, userPassword)
      }
    })
  }

  /**
   * Remove socks proxy auth from common proxy authenticate store.
   */
  fun removeProxyAuth(id: String) {
    CommonProxy.getInstance().removeCustomAuth(id)
  }
}
