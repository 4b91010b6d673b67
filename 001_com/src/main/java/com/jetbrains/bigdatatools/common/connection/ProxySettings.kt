/*
 * Describes one proxy: its type, host and port, optional credentials, and an ignoreHost string
 * that is empty by default.
 */
package com.jetbrains.bigdatatools.common.connection

import com.intellij.credentialStore.Credentials

data class ProxySettings(val type: ProxyType,
                         val host: String,
                         val port: Int,
                         val credentials: Credentials? = null,
                         val ignoreHost: String = "")
