package org.com.jetbrains.bigdatatools.aws.common.settings

import com.intellij.credentialStore.Credentials

/**
 * The HTTP proxy an AWS-compatible connection goes through.
 */
data class AwsProxySettings(val host: String,
                            val port: Int,
                            val credentials: Credentials? = null,
                            val proxyDomain: String? = null,
                            val proxyWorkstation: String = "",
                            val nonProxyHosts: Set<String> = emptySet(),
                            val isPreemptiveBasicProxyAuth: Boolean = false,
                            val isDisableSocketProxy: Boolean = false)
