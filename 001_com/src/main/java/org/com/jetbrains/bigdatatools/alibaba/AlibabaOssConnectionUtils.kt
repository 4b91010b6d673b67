/*
 * Builds OSS client configurations with optional proxy settings and a fixed request timeout. It
 * also writes a credentials template from the classpath when no credentials file exists yet.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.ClientBuilderConfiguration
import com.aliyun.oss.ClientConfiguration
import com.aliyun.oss.common.utils.AuthUtils
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import java.io.File
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsProxySettings

object AlibabaOssConnectionUtils {
  fun createClientConfiguration(proxySettings: AwsProxySettings?): ClientBuilderConfiguration {
    val clientConfiguration = ClientBuilderConfiguration()

    if (proxySettings != null)
      initProxyConfiguration(clientConfiguration, proxySettings)

    // The timeout is set whether or not a proxy is given.
    clientConfiguration.requestTimeout = BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT
    return clientConfiguration
  }

  /**
   * A null argument falls back to the library's default profile path. The method returns null when
   * the file already exists, when no default path is available, or when the template resource is
   * missing. It returns the file only after writing the template into it.
   */
  fun createCredentialFileIfDoesNotExists(configFile: File?): File? {
    var result = configFile

    if (result == null) {
      result = AuthUtils.DEFAULT_PROFILE_PATH?.let { File(it) }
    }

    val file = result
    if (file != null && file.exists()) {
      return null
    }

    val text = getTemplateText() ?: return null

    // Missing parent directories are created first, so createNewFile does not fail on a fresh
    // path.
    result?.parentFile?.mkdirs()
    if (result != null && !result.exists()) {
      result.createNewFile()
    }

    result?.writeText(text)

    return result
  }

  private fun initProxyConfiguration(clientConfiguration: ClientConfiguration, proxy: AwsProxySettings) {
    clientConfiguration.proxyHost = proxy.host
    clientConfiguration.proxyPort = proxy.port
    // Blank strings become null so empty values are not set as proxy settings.
    clientConfiguration.proxyDomain = proxy.proxyDomain?.ifBlank { null }
    clientConfiguration.proxyWorkstation = proxy.proxyWorkstation.ifBlank { null }

    if (proxy.credentials != null) {
      clientConfiguration.proxyUsername = proxy.credentials.userName?.ifBlank { null }
      clientConfiguration.proxyPassword = proxy.credentials.password?.toString()?.ifBlank { null }
    }
  }

  /**
   * Returns null if the resource is absent; otherwise reads it whole and closes the reader.
   */
  private fun getTemplateText() : String? =
    javaClass.getResourceAsStream("/template/oss-credentials-template")?.bufferedReader()?.use { it.readText() }
}
