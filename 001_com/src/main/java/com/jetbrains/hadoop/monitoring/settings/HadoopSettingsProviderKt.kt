/*
 * Turns stored Hadoop connection data into a ConnectionConfig. It expands the URI to a full HTTP
 * URL, picks a proxy from the proxy mode, and adds basic-auth credentials only when that option is
 * on.
 */
package com.jetbrains.hadoop.monitoring.settings

import com.intellij.credentialStore.Credentials
import com.jetbrains.bigdatatools.common.connection.BdtSystemProxy
import com.jetbrains.bigdatatools.common.connection.ConnectionConfig
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.connection.ProxySettings
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils

fun HadoopConnectionData.toConnectionConfig(): ConnectionConfig {
  val url = BdtUrlUtils.getFullHttpUrl(uri)

  // GLOBAL uses the IDE proxy for this URL. CUSTOM builds a proxy with a trimmed host and sends
  // credentials only if proxy auth is on. DISABLED means no proxy.
  val proxy = when (proxyEnableType) {
    ProxyEnableType.GLOBAL -> BdtSystemProxy.getIdeaProxySettings(url)
    ProxyEnableType.CUSTOM -> ProxySettings(proxyType, proxyHost.trim(), proxyPort,
                                            if (proxyAuthEnabled) proxyCredentials else null)
    ProxyEnableType.DISABLED -> null
  }

  val credentials: Credentials? = if (enableBasicAuth) getCredentials("hadoop.monitoring.basic.auth.credentials") else null
  return ConnectionConfig(url, groupId, credentials, proxy)
}
