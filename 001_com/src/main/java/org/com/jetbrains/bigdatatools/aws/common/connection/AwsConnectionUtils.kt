/*
 * Builds what AWS SDK clients need: the default shared credentials file, and an Apache HTTP client
 * with an optional proxy and, on request, no certificate checks.
 */
package org.com.jetbrains.bigdatatools.aws.common.connection

import java.io.File
import java.net.URI
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsProxySettings
import software.amazon.awssdk.http.SdkHttpClient
import software.amazon.awssdk.http.SdkHttpConfigurationOption
import software.amazon.awssdk.http.apache.ApacheHttpClient
import software.amazon.awssdk.http.apache.ProxyConfiguration
import software.amazon.awssdk.profiles.ProfileFileLocation
import software.amazon.awssdk.utils.AttributeMap

object AwsConnectionUtils {
  /**
   * The shared credentials file the SDK reads by default (~/.aws/credentials, or AWS_SHARED_CREDENTIALS_FILE).
   */
  val defaultCredentialFile: File
    get() = ProfileFileLocation.credentialsFilePath().toFile()

  fun createCredentialFileIfDoesNotExists(): File {
    val file = defaultCredentialFile
    // An existing file is returned untouched; a new one gets a default profile with empty keys.
    if (!file.exists()) {
      file.parentFile?.mkdirs()
      file.writeText("[default]\naws_access_key_id=\naws_secret_access_key=\n")
    }
    return file
  }

  fun createHttpClient(proxy: AwsProxySettings?, trustAll: Boolean): SdkHttpClient {
    val builder = ApacheHttpClient.builder()
    if (proxy != null) {
      // The proxy endpoint is always an http URI built from the host and port. System proxy
      // properties are used unless isDisableSocketProxy is set.
      val proxyConfiguration = ProxyConfiguration.builder()
        .endpoint(URI("http", null, proxy.host, proxy.port, null, null, null))
        .nonProxyHosts(proxy.nonProxyHosts)
        .preemptiveBasicAuthenticationEnabled(proxy.isPreemptiveBasicProxyAuth)
        .useSystemPropertyValues(!proxy.isDisableSocketProxy)
      // Sets the proxy login only when credentials are stored.
      proxy.credentials?.let {
        proxyConfiguration.username(it.userName).password(it.passwordAsString)
      }
      // The NTLM domain and workstation are set only when they are not blank.
      proxy.proxyDomain?.takeIf { it.isNotBlank() }?.let { proxyConfiguration.ntlmDomain(it) }
      proxy.proxyWorkstation.takeIf { it.isNotBlank() }?.let { proxyConfiguration.ntlmWorkstation(it) }
      builder.proxyConfiguration(proxyConfiguration.build())
    }
    // With trustAll, the client is built with TRUST_ALL_CERTIFICATES set, so server certificates
    // are not verified.
    if (!trustAll) return builder.build()
    return builder.buildWithDefaults(AttributeMap.builder().put(SdkHttpConfigurationOption.TRUST_ALL_CERTIFICATES, true).build())
  }
}
