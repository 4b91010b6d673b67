/*
 * Carries the settings shared by AWS-compatible connections (region, authentication type, profile
 * file paths, proxy and SSL options) and builds an AwsProxySettings from the proxy fields each
 * time proxy is read. The proxy getter chooses by proxyEnableType. CUSTOM uses this object's own
 * fields and looks up the proxy password under PROXY_CREDENTIALS only when proxyAuthEnabled is
 * set. GLOBAL reads the IDE's HttpConfigurable. Subclasses can replace the region default.
 */
package org.com.jetbrains.bigdatatools.aws.common.settings

import com.intellij.util.net.HttpConfigurable
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.rfs.settings.RemoteFsDriverProvider

/**
 * Connection data shared by the AWS-compatible storages: region, authentication, profile files and proxy.
 */
abstract class AwsCompatibleConnectionData(var activeAuthenticationType: String, name: String) : RemoteFsDriverProvider(name) {
  /**
   * Open so a subclass can give another default, as EmrConnectionData does with us-east-1.
   */
  open var region: String = ""

  var profileName: String = ""
  var profileConfigPath: String? = null
  var profileCredentialsPath: String? = null
  /**
   * Nullable, so it has a third state besides true and false.
   */
  var isCustomCredPathUsed: Boolean? = null

  var proxyEnableType: ProxyEnableType = ProxyEnableType.DISABLED
  var proxyHost: String = ""
  var proxyPort: Int = 80
  var proxyAuthEnabled: Boolean = false
  var proxyWorkstation: String = ""
  var proxyDomain: String = ""
  var nonProxyHosts: String = ""
  var isPreemptiveBasicProxyAuth: Boolean = false
  var isDisableSocketProxy: Boolean = false

  /**
   * Null is a third state; BdtEmrClient tests trustAllSsl == true, so null there acts as false.
   */
  var trustAllSsl: Boolean? = null

  /**
   * The two credential keys of the connection; the proxy getter reads PROXY_CREDENTIALS back
   * through getCredentials.
   */
  override fun credentialIds(): List<String> = listOf(SECRET_KEY_CREDENTIALS, PROXY_CREDENTIALS)

  /**
   * The custom proxy of this connection, the IDE's proxy for GLOBAL when it is switched on, else null.
   */
  val proxy: AwsProxySettings?
    get() {
      // Splits on commas, trims and drops blanks: " a.com, ,b.com " gives {a.com, b.com}. Only the
      // CUSTOM branch uses it; GLOBAL parses the IDE's own exception list the same way.
      val nonProxy = nonProxyHosts.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
      return when (proxyEnableType) {
        ProxyEnableType.CUSTOM -> AwsProxySettings(proxyHost, proxyPort,
                                                   if (proxyAuthEnabled) getCredentials(PROXY_CREDENTIALS) else null,
                                                   proxyDomain, proxyWorkstation, nonProxy, isPreemptiveBasicProxyAuth,
                                                   isDisableSocketProxy)
        // Gives null when the IDE's proxy is off, the same result as DISABLED. Credentials are
        // built only when a login is set, and domain and workstation keep their defaults. The
        // preemptive and socket flags still come from this connection.
        ProxyEnableType.GLOBAL -> HttpConfigurable.getInstance().takeIf { it.USE_HTTP_PROXY }?.let {
          val login = it.proxyLogin
          AwsProxySettings(it.PROXY_HOST, it.PROXY_PORT,
                           login?.let { _ -> com.intellij.credentialStore.Credentials(login, it.plainProxyPassword) },
                           nonProxyHosts = it.PROXY_EXCEPTIONS.split(",").map { host -> host.trim() }.filter { host -> host.isNotEmpty() }.toSet(),
                           isPreemptiveBasicProxyAuth = isPreemptiveBasicProxyAuth, isDisableSocketProxy = isDisableSocketProxy)
        }
        ProxyEnableType.DISABLED -> null
      }
    }

  companion object {
    const val SECRET_KEY_CREDENTIALS = "S3 basic credentials secret key"
    const val PROXY_CREDENTIALS = "proxy.auth.credentials"
  }
}
